package xyz.sellevia.d.assistant;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import xyz.sellevia.d.step.LocationRuleDialog;
import xyz.sellevia.lpath.LocationRule;
import xyz.sellevia.util.StringUtil;
import xyz.sellevia.util.SwingUtils;

/**
 * Assistant panel that builds a location rule in the location rule dialog; the rule text, in
 * single quotes, is what the assistant inserts.
 */
public final class LocationRulePanel extends AssistantPanel
    implements ActionListener
{
    private LocationRule rule = null;
    private JTextArea ruleText;
    private JButton editButton;

    public LocationRulePanel(ReferenceTreePanel parent)
    {
        super(parent, 6, 6, 5, 5);
        ruleText = new JTextArea(3, 30);
        ruleText.setEditable(false);
        ruleText.setLineWrap(true);
        ruleText.setFont(model.config.monoFont);
        editButton = new JButton("Edit Rule...");
        editButton.addActionListener(this);
        add(new JScrollPane(ruleText), BorderLayout.CENTER);
        add(SwingUtils.createPanelWithGlue(editButton, BorderLayout.NORTH), BorderLayout.EAST);
    }

    /**
     * Opens the rule dialog on the current rule (a new one first); a confirmed dialog replaces it.
     */
    public final void actionPerformed(ActionEvent e)
    {
        LocationRuleDialog dlg = new LocationRuleDialog(getOwnerDialog(), context.getAnyElement(),
            rule != null ? rule : new LocationRule(context), context.getAnyElement());
        dlg.show();
        if (dlg.isConfirmed())
        {
            rule = dlg.fireDoneEvent();
            ruleText.setText(rule != null ? rule.toString() : null);
            owner.updateOwnerWindow();
        }
    }

    @Override
    protected final boolean isAvailable()
    {
        return rule != null;
    }

    @Override
    protected final String getTitle()
    {
        return StringUtil.quote(rule.toString(), '\'');
    }
}
