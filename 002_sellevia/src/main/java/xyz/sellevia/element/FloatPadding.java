package xyz.sellevia.element;

import xyz.sellevia.util.property.TypedReader;

/**
 * Four float measures. In equals and hashCode, any value of 0 or below counts as zero.
 */
public final class FloatPadding implements Cloneable
{
	public float bottomValue;
	public float leftValue;
	public float rightValue;
	public float topValue;
	
	/**
	 * Not final and its fields are public, so a change to it is seen by every user.
	 */
	public static FloatPadding ZERO;
	
	static {
		ZERO = new FloatPadding();
	}

/*--------------------------------------------------
// Constructors
/*-------------------------------------------------*/
	public FloatPadding()
	{
		rightValue = bottomValue = topValue = leftValue = 0;
	}
	
	/**
	 * Creates a padding with the specified left, top,
   * right and bottom values.
	 * @param l The new left value.
	 * @param t The new top value.
	 * @param r The new right value.
	 * @param b The new bottom value.
	 */
	public FloatPadding(float l, float t, float r, float b)
	{
		rightValue = r;
		bottomValue = b;
		leftValue = l;
		topValue = t;
	}

/*--------------------------------------------------
// Overrides
/*-------------------------------------------------*/
	/**
	 * Creates a copy of this padding.
	 */
	@Override
	public final Object clone()
	{
		try {
			// A shallow copy is enough because every field is a primitive float.
			return super.clone();
		}
		catch (CloneNotSupportedException wontHappen) {
			return null;
		}
	}
	
  @Override
  public final int hashCode() {
    int hash = 0;
    // Only positive values contribute, matching floatEquals, so equal paddings hash alike.
    // Example: -1 and 0 both add nothing.
    if (leftValue > 0) hash += Float.floatToIntBits(leftValue);
    hash *= 31;
    if (topValue > 0) hash += Float.floatToIntBits(topValue);
    hash *= 31;
    if (rightValue > 0) hash += Float.floatToIntBits(rightValue);
    hash *= 31;
    if (bottomValue > 0) hash += Float.floatToIntBits(bottomValue);
    return hash;
  }
  
	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof FloatPadding))
			return false;
    else {
      FloatPadding padding;
      return floatEquals(
        leftValue, (padding = (FloatPadding)o).leftValue)
        &&	floatEquals(topValue, padding.topValue)
        &&	floatEquals(rightValue, padding.rightValue)
        && floatEquals(bottomValue, padding.bottomValue);
    }
	}
  
  private static boolean floatEquals(float f1, float f2) {
    // Any two values of 0 or below are equal, e.g. -2 and 0. NaN equals nothing, not even itself.
    return (f1 == f2) || (f1 <= 0 && f2 <= 0);
  }
	
	public final void copyFrom(FloatPadding p) {
		leftValue = p.leftValue; topValue = p.topValue;
		rightValue = p.rightValue; bottomValue = p.bottomValue;
	}

/*-------------------------------------------------------
// Property I/O
/*-------------------------------------------------------*/
	/**
	 * Initializes this padding by reading values
	 * using the specified read helper.
	 * @param	doProperties Read helper.
	 * @param	ids Property id's to be used for reading:
	 * left, top and, if present, right, bottom.
	 **/ 
	public final void load(TypedReader doProperties, int[] ids) {
		// ids needs 2 entries or at least 4. Exactly 3 throws ArrayIndexOutOfBoundsException.
		leftValue = doProperties.getFloat(ids[0]);
		topValue = doProperties.getFloat(ids[1]);
    if (ids.length > 2) {
      rightValue = doProperties.getFloat(ids[2]);
      bottomValue = doProperties.getFloat(ids[3]);
    }
    else
      rightValue = bottomValue = 0;
	}
	
	public final boolean store(PropertyNode properties, int[] ids) {
		boolean changed = false;
    final int leftId, topId;
    // An id of 0 skips that side. A value is written only when it differs from the stored one, and
    // the result tells whether anything was written.
    if ((leftId = ids[0]) != 0) {
      // With != a NaN value always differs, so it is written on every call.
      if (properties.getFloat(leftId) != leftValue) {
        properties.setFloatValue(leftId, leftValue);
        changed = true;
      }
    }
    if ((topId = ids[1]) != 0) {
      if (properties.getFloat(topId) != topValue) {
        properties.setFloatValue(topId, topValue);
        changed = true;
      }
    }
    if (ids.length > 2) {
      final int rightId, bottomId;
      if ((rightId = ids[2]) != 0) {
        if (properties.getFloat(rightId) != rightValue) {
          properties.setFloatValue(rightId, rightValue);
          changed = true;
        }
      }
      if ((bottomId = ids[3]) != 0) {
        if (properties.getFloat(bottomId) != bottomValue) {
          properties.setFloatValue(bottomId, bottomValue);
          changed = true;
        }
      }
    }
		return changed;
	}
	
	/**
	 * Returns this padding in float array of four floats:
	 * left, top, right, bottom
	 * @return An array containing the padding's measures:
	 * left, top, right, bottom
	 */
	public final float[] toArray()
	{
		float[] configuration = new float[4];
		configuration[0] = leftValue;
		configuration[1] = topValue;
		configuration[2] = rightValue;
		configuration[3] = bottomValue;
		return configuration;
	}
	
	/**
	 * Example: (l, t, r, b) = (1, 2, 3, 4) becomes (3, 4, 2, 1).
	 */
	public final void rotate() {
		float temp = rightValue;
		rightValue = topValue;
		topValue = bottomValue;
		bottomValue = leftValue;
		leftValue = temp;
	}

/*-------------------------------------------------------
// static API
/*-------------------------------------------------------*/
	/**
	 * Creates a new padding, initialized from the specified
	 * read helper if it is not null.
	 * @param doProperties Read helper, may be null.
	 * @param ids Property id's to be used for reading.
	 * @return The newly created padding.
	 */
	public static FloatPadding create(
    TypedReader doProperties, int[] ids
   )
	{
		FloatPadding newInstance = new FloatPadding();
		// A null reader leaves every value at 0.
		if (doProperties != null) {
			newInstance.load(doProperties, ids);
    }
		return newInstance;
	}
}
