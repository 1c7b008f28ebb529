/*
 * Runnable wrapper that starts the owner's generator run when run is called.
 */
package xyz.sellevia.xml;

final class DeferredRunner implements Runnable {

    private XmlGenerator owner;

    DeferredRunner(XmlGenerator owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.runGenerator();
    }
}
