/*
 * Keeps, for a file and key, a list of distinct integer codes and a name-to-HyperTargetNode map.
 * applyCode stores codes whose entry type in the DocumentEngine is 4 or 5, and type 4 also sets
 * dirty. applyType sends the height of a type's image provider through the same path.
 */
package xyz.sellevia.generator;

import java.io.File;
import java.util.HashMap;

import xyz.sellevia.api.dsm.DSMImageProvider;
import xyz.sellevia.api.dsm.DSMType;
import xyz.sellevia.util.DocumentEngine;
import xyz.sellevia.util.MathUtil;

public final class ResourceTable
{
	public File file;
	String key;
	public int[] slots;
	public int slotCount = 0;
	boolean dirty = false;
	public boolean loaded = false;

	ResourceTable(File file, String key)
	{
		this.file = file;
		this.key = key;
	}

	final void applyCode(DocumentEngine resEngine, int code)
	{
		switch (resEngine.getEntryType(code)) {
		case 4:
			addSlot(code);
			dirty = true;
			break;

		case 5:
			addSlot(code);
		}
	}

	final void applyType(DocumentEngine resEngine, DSMType type)
	{
		final DSMImageProvider imgp;
		if ((imgp = type.getImageProvider()) != null)
			applyCode(resEngine, imgp.getHeight());
	}

	private void addSlot(int slot)
	{
		// slots starts with capacity 4 and doubles when full, and duplicates are ignored; for
		// example, adding 7, 9, 7 leaves slotCount at 2.
		if (slotCount == 0) {
			slots = new int[4];
			slots[0] = slot;
			slotCount = 1;

		} else {
			// uniqueness test first
			for (int m = slotCount; --m >= 0; )
				if (slots[m] == slot) {
					return;
				}
			if (slotCount >= slots.length)
				slots = MathUtil.expand(slots, slots.length << 1);
			slots[slotCount++] = slot;
		}
	}

	////////////////////////////////////////////////
	// name -> HyperTargetNode mapping
	////////////////////////////////////////////////

	int nextIndex = 0;

	// mappings:  name -> target
	private HashMap byName = null;

	final boolean containsName(String key)
	{
		return (byName != null && byName.containsKey(key));
	}

	public final HyperTargetNode find(String key)
	{
		return (byName != null) ? (HyperTargetNode)byName.get(key) : null;
	}

	public final void register(HyperTargetNode tg)
	{
		if (byName == null)
			byName = new HashMap();
		byName.put(tg.name, tg);

		// Group ids count from 1 in registration order. Registering a name again replaces its node
		// but still takes a new id.
		tg.groupId = ++nextIndex;
	}
}
