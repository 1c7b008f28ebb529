package xyz.sellevia.generator;

import java.util.ArrayList;
import java.util.List;

import xyz.sellevia.api.template.TemplateException;
import xyz.sellevia.element.AreaGroup;
import xyz.sellevia.element.ElementContext;
import xyz.sellevia.element.Layout;
import xyz.sellevia.element.TemplateNode;

/**
 * The generator's area group: a range of template nodes in which the special children (the rows,
 * kind 13) repeat, while the other children before them (items) run once ahead of the first row
 * and those after them (deferredItems) once the group is closed.
 */
public final class ChildRange extends AreaGroup {

    /**
     * The children before the first special child, or null when there are none.
     */
    List items = null;

    /**
     * The children after the last special child, or null when there are none.
     */
    List deferredItems = null;

    /**
     * Which entries of a flex layout's item list came from this range (FlexLayout.collectRange).
     */
    int start, end;

    public ChildRange(ElementContext context) {
        super(context);
    }

    /**
     * Reused separator layout, read from the range's properties on every call (as
     * GroupElement.getHelper does for groups).
     */
    private Layout separator = null;

    /**
     * The separator written between the outputs of the range's children.
     */
    final Layout getParent() {
        if (separator == null)
            separator = new Layout();
        separator.reset(this);
        return separator;
    }

    /**
     * Prepares the children, then splits off the children before the first and after the last
     * special child. Without a special child, nothing is split off.
     */
    @Override
    public final void attachToTemplate() throws TemplateException {
        super.attachToTemplate();

        List children = getChildren();
        int first = -1, last = -1;
        for (int i = 0, n = children.size(); i < n; i++) {
            if (((TemplateNode)children.get(i)).getSubtypeId() == 13) {
                if (first < 0)
                    first = i;
                last = i;
            }
        }
        items = (first > 0) ? new ArrayList(children.subList(0, first)) : null;
        deferredItems = (last >= 0 && last + 1 < children.size())
            ? new ArrayList(children.subList(last + 1, children.size())) : null;
    }
}
