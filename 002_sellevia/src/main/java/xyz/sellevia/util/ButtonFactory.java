/*
 * Builds Swing buttons, taking label text from a properties bundle loaded through the inherited
 * urlOf and loadProperties and icons from the inherited getIcon. Label lookup goes from bundle
 * name to key, with an optional default. createLabeledButton then turns an ampersand marker in the
 * text into the button's mnemonic. The icon and ellipsis buttons all pass through compactButton,
 * which gives them one fixed small size.
 */
package xyz.sellevia.util;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Properties;

import javax.swing.JButton;

public final class ButtonFactory extends ResourceCache
{
    private String bundleName;

    public ButtonFactory()
    {
        this.bundleName = StringUtil.EMPTY;
    }

    public ButtonFactory(String bundleName)
    {
        this.bundleName = bundleName;
    }

    /**
     * Returns null when the bundle yields no Properties or when the key is absent from it.
     */
    public final String lookupText(String key)
    {
        Properties text;
        if ((text = loadProperties(urlOf(bundleName))) != null)
        {
            return text.getProperty(key);
        }
        else
        {
            return null;
        }
    }

    public final String lookupTextOrDefault(String key, String dflt)
    {
        String text;
        return (text = lookupText(key)) != null ? text : dflt;
    }

    public final JButton createLabeledButton(String labelText)
    {
        // The key must have text in the bundle, because the result is scanned directly. Example:
        // "&Save" gives "Save" with mnemonic 'S', and "A&&B" gives "A&B" with no mnemonic, since
        // '&' is not a letter or digit.
        labelText = lookupText(labelText);

        StringBuffer text = new StringBuffer();
        char mnemonic = 0;
        int next, current = 0;
        while ((next = labelText.indexOf('&', current)) >= 0)
        {
            text.append(labelText.substring(current, next));
            try
            {
                char ch = labelText.charAt(++next);
                // Only the first letter or digit after an ampersand becomes the mnemonic; later
                // markers are just removed.
                if (mnemonic == 0 && Character.isLetterOrDigit(ch))
                    mnemonic = ch;
                text.append(ch);
                current = ++next;
            }
            catch (IndexOutOfBoundsException ioob)
            {
                // trailing '&' is dropped
                current = next;
            }
        }
        text.append(labelText.substring(current));

        JButton button = new JButton(text.toString());
        if (mnemonic != 0)
            button.setMnemonic(mnemonic);

        return button;
    }

    /**
     * The margins are zero, and the preferred, minimum and maximum sizes are all 24 by 23, so
     * layouts neither stretch nor shrink the button.
     */
    private static JButton compactButton(JButton button)
    {
        button.setMargin(new Insets(0, 0, 0, 0));

        Dimension d = new Dimension(24, 23);
        button.setPreferredSize(d);
        button.setMinimumSize(d);
        button.setMaximumSize(d);

        return button;
    }

    public final JButton createOkButton()
    {
        return compactButton(new JButton(
                getIcon("xyz/sellevia/icons/dialogs/check.gif")));
    }

    public final JButton createHelpButton()
    {
        return compactButton(new JButton(
            getIcon("xyz/sellevia/icons/dialogs/question.gif")));
    }

    public final JButton createUpButton()
    {
        return compactButton(new JButton(
            getIcon("xyz/sellevia/icons/up.png")));
    }

    public final JButton createDownButton() 
    {
        return compactButton(new JButton(
            getIcon("xyz/sellevia/icons/down.png")));
    }

    public final JButton createEllipsisButton() 
    {
        return compactButton(new JButton("..."));
    }
}
