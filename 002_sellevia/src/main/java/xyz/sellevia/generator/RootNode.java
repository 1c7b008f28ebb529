package xyz.sellevia.generator;

/**
 * The render node at the root of a run of a template that is not in full mode (in full mode a
 * container node of the format takes its place): it writes nothing itself and runs the root
 * block of the template.
 */
final class RootNode extends BaseRenderNode {

    RootNode(AbstractOutputFormat context) {
        super(context);
    }

    /**
     * Returns the node to the root-node pool of its output format.
     */
    @Override
    protected final void returnToPool() {
        this.context.rootNodePool.push(this);
    }

    @Override
    public final int getKind() {
        return 1;
    }
}
