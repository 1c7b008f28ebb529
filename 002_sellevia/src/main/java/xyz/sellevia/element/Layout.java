/*
 * Linked list of layout entries, each loading a kind and a text from a ValueStore. Mode 8 reads
 * ids 84934657 and 84934658, and mode 6 reads ids 154140673 and 154140674. Entries are chained
 * with append. wrapBlocks walks the chain and replaces each FrameElement store with a ValueMap
 * holding copies of selected properties.
 */
package xyz.sellevia.element;

import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.property.ValueMap;
import xyz.sellevia.util.property.ValueStore;

public class Layout
{
    public int kind;

    public String text;

    public boolean suppressed = false;

    public boolean fixed = false;

    public ValueStore value;

    /**
     * Next entry in the chain; null marks the tail.
     */
    public Layout next = null;

    // 6 or 8: selects which set of properties is read
    private int mode;


    /**
     * No store is loaded, so kind, text and value stay unset until reset.
     */
    public Layout()
    {
        this.mode = 8;
    }

    /**
     * Creates an entry in mode 6 with nothing loaded.
     */
    public Layout(int mode)
    {
        this.mode = 6;
    }

    public Layout(ValueStore value)
    {
        mode = 8;

        load(value);
    }

    public final void reset(ValueStore value)
    {
        // Cuts the chain before reloading, so a reused entry starts out as a tail.
        next = null;

        load(value);
    }

    private void load(ValueStore value)
    {
        this.value = value;

        if (mode == 6)
        {
            // The kind property must hold an Integer. Kinds 0, 1 and 3 get fixed text, and every
            // other kind takes the text property, normalized, or empty text when it is null.
            kind = ((Integer)value.getPropertyValue(154140673)).intValue();

            switch (kind)
            {
                case 0:
                case 1:
                case 3:

                    break;

                default:

                    text = ((String)value.getPropertyValue(154140674));

                    if (text != null)
                    {
                        text = StringUtil.normalize(text);
                    }
                    else
                    {
                        text = StringUtil.EMPTY;
                    }

                    return;
            }

            // Kinds 1 and 3 get a single space, and kind 0 gets empty text.
            if (this.kind == 1 || this.kind == 3)
            {
                this.text = " ";
            }
            else
            {
                this.text = StringUtil.EMPTY;
            }
        }
        else
        {
            // Follows the same rules as mode 6, using the mode 8 property ids.
            kind = ((Integer)value.getPropertyValue(84934657)).intValue();

            switch (kind)
            {
                case 0:
                case 1:
                case 3:

                    break;

                default:

                    if ((text = ((String)value.getPropertyValue(84934658))) != null)
                    {
                        text = StringUtil.normalize(text);
                    }
                    else
                    {
                        text = StringUtil.EMPTY;
                    }

                    return;
            }

            if (kind == 1 || kind == 3)
            {
                text = " ";
            }
            else
            {
                text = StringUtil.EMPTY;
            }
        }
    }

    public final void append(Layout value)
    {
        // Recurses down to the tail, one call per entry, and links value there.
        Layout layout = this;

        if (layout.next != null)
        {
            layout.next.append(value);
        }
        else
        {
            layout.next = value;
        }
    }

    public final void wrapBlocks()
    {
        Layout layout, node = this;
        ValueMap target;

        while (true)
        {
            // Only FrameElement stores are copied; other stores are kept as they are.
            if (node.value instanceof FrameElement)
            {
                target = new ValueMap();
                // Text properties are always copied. Mode 6 adds the text flow properties, and
                // every other mode adds the list properties.
                target.copyFrom(node.value, ElementProperties.textProperties);

                if (node.mode == 6)
                {
                    target.copyFrom(node.value, ElementProperties.textFlowProperties);
                }
                else
                {
                    target.copyFrom(node.value, ElementProperties.listProperties);
                }

                // The entry now refers to the new map instead of the frame.
                node.value = target;
            }

            if ((layout = node.next) == null)
            {
                break;
            }

            node = layout;
        }
    }
}
