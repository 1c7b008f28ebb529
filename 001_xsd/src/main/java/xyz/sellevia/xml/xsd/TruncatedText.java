/*
 * Places Text nodes left to right in a Group, separated by gap, and can shorten one of them, the
 * label, to end in "..." so the row fits a width. cursorX keeps the untruncated total width, which
 * truncateTo measures against.
 */
package xyz.sellevia.xml.xsd;

import java.util.List;

import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.text.Text;
import javafx.scene.text.TextBoundsType;

final class TruncatedText extends Group
{
	private double cursorX = 0, gap = 0;
	private int minChars;
	private String fullText;
	private boolean truncated;
	private Text label = null;
	private double fullWidth;
	
	TruncatedText() {}
	
	TruncatedText(double gap) {
		this.gap = gap;
	}
	
	private double placeText(Text t) {
		if(getChildren().size() > 0) cursorX += gap;
		t.setBoundsType(TextBoundsType.LOGICAL);
		t.setTextOrigin(VPos.BASELINE);
		t.relocate(cursorX, t.getLayoutBounds().getMinY());
		getChildren().add(t);
		double addWidth = t.getLayoutBounds().getWidth();
		cursorX += addWidth;
		return addWidth;
	}
	
	final void addText(Text t) {
		placeText(t);
	}
	
	private void initLabel(Text t,int minChars) {
		label = t;
		fullText = t.getText();
		this.minChars = minChars;
		fullWidth = placeText(t);
	}
	
	final void setLabel(Text l) {
		initLabel(l,0);
	}
	
	final boolean truncateTo(int maxWidth) {
		// Runs when the row is over width or the label was already cut, so a wider limit brings
		// back the full text.
		if(fullText != null && (truncated || (int) (cursorX + 0.5) > maxWidth)) {
			double x = 0;
			for(Node n : (List<Node>) getChildren()) {
				if(n == label) {
					if(truncated) { label.setText(fullText); truncated = false; }
					int length;
					if(cursorX > maxWidth && (length = fullText.length()) > minChars) {
						// The label gets what the other nodes leave: cursorX 150, fullWidth 100
						// and maxWidth 120 give 70. For 20 characters, 20 × 70 / 100 = 14, plus 4
						// is 18. One character is then dropped per pass until the text with "..."
						// fits or would fall below minChars.
						double targetWidth = maxWidth - cursorX + fullWidth;
						double l = length * targetWidth/fullWidth;
						int numChars = Math.min(length, Math.max((int)(l+0.5) + 4, minChars));
						StringBuffer buf = new StringBuffer(fullText.substring(0, numChars));
						while(true) {
							label.setText(buf.append("...").toString());
							if(label.getBoundsInLocal().getWidth() <= targetWidth || --numChars < minChars)
								break;
							// Removes the "..." and one more character at once.
							buf.setLength(numChars);
						}
						truncated = true;
					}
				}
				Node c;
				if(x > 0) x += gap;
				c = n;
				c.relocate(x, c.getLayoutBounds().getMinY());
				x += c.getLayoutBounds().getWidth();
			}
		}
		return truncated;
	}
	
	final boolean isTruncated() {
		return truncated;
	}
	
}
