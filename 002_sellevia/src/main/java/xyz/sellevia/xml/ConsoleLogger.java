/*
 * Console progress output for a Generator, shown only while the generator's showProgress flag is
 * set; the flag is read again on every isVisible call.
 */
package xyz.sellevia.xml;

import xyz.sellevia.api.generator.ConsoleProgressIndicator;
import xyz.sellevia.util.StringUtil;

final class ConsoleLogger extends ConsoleProgressIndicator {

    private Generator generator;

    ConsoleLogger(Generator caller) {
        generator = caller;
    }

    @Override
    public final boolean isVisible() {
        return generator.showProgress;
    }

    @Override
    protected final void print(String msg) {
        // Every progress message goes to standard output with a "[SelleVia] " prefix.
        System.out.println(StringUtil.format("[SelleVia] %1%", msg));
    }
}
