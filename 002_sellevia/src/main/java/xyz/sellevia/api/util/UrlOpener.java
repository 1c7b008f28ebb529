package xyz.sellevia.api.util;

import java.net.URL;

import xyz.sellevia.api.SelleViaException;

/**
 * Egy URL és egy hozzá tartozó sztring feldolgozására szolgáló visszahívás.
 */
public interface UrlOpener
{
	void openUrl( URL url, String emitter )
	  throws SelleViaException;
}
