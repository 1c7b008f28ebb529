/*
 * Runnable that fills the dialog's detail pane with HTML built for one template parameter, using
 * the dialog's document URL.
 */
package xyz.sellevia.element;

import xyz.sellevia.util.SwingUtils;

final class RefreshTask implements Runnable
{
    private ParamDialog owner;

    private TemplateParam item;
    private boolean flag;
    private boolean verbose;


    RefreshTask(ParamDialog dialog, TemplateParam item, boolean flag,
        boolean internal)
    {
        this.owner=dialog;
        this.item=item;
        this.flag=flag;
        this.verbose=internal;
    }


    @Override
    public final void run()
    {
        // The pane, the HTML and the URL are all read from the dialog when `run` executes, not
        // when the task is created.
        SwingUtils.setHtmlContent(owner.detailPane,
            owner.buildDetailsHtml(item, flag),
                owner.docInfo.getUrl(), verbose);
    }
}
