/*
 * Search option with no parameter: an empty panel, and each loadItems call lists every match of
 * the traversal for this option ID, built once on first use, with the saved filter applied.
 */
package xyz.sellevia.d.find;

import javax.swing.JPanel;

import xyz.sellevia.api.template.TemplateKey;

public final class FlagOption
    extends SearchOption {

    FlagOption(FindTemplateDialog owner, int oid, String name) {
        super(owner, oid, name);
    }

    @Override
    final JPanel createPanel() {
        return new JPanel();
    }

    @Override
    final void loadItems() {
        if (templateSource == null) {// first load
            templateSource = owner.getConfig().createEvent(optionId, (Object) null);
        }
        TemplateTree results = owner.fireDoneEvent();
        // A null key asks the traversal for all its matches.
        results.setLocations(templateSource.matchesIterator((TemplateKey) null), filter);
    }

    @Override
    final Object getValue() {
        // There is no parameter, so null is stored as the last value.
        return null;
    }
}
