/*
 * Adapts a javax.xml.catalog Catalog to both the SAX EntityResolver and DOM LSResourceResolver
 * interfaces, so parsers and schema loaders can map identifiers through the same catalog files.
 * create builds the catalog from the given URIs, preferring public entries, deferring loading of
 * referenced catalogs and continuing when there is no match, and wraps any failure in a
 * DSMException. Each resolve method returns null when the catalog has no match, which leaves
 * normal resolution to the caller.
 */
package xyz.sellevia.xml;

import java.net.URI;

import javax.xml.catalog.Catalog;
import javax.xml.catalog.CatalogFeatures;
import javax.xml.catalog.CatalogManager;

import org.apache.xerces.dom.DOMInputImpl;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import xyz.sellevia.api.dsm.DSMException;

final class CatalogResolver implements LSResourceResolver, EntityResolver {
    private Catalog catalog;
    /**
     * The URIs the catalog was built from, kept so getUris can report them.
     */
    private URI[] uris;

    private CatalogResolver(Catalog catalog, URI[] uris) {
        this.catalog = catalog;
        this.uris = uris;
    }

    final URI[] getUris() {
        return uris;
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId) {
        String uri = null;

        // The system identifier is tried first, and the public identifier only when the system
        // identifier gives no match.
        if (systemId != null) {
            uri = catalog.matchSystem(systemId);
        }

        if (uri == null && publicId != null) {
            uri = catalog.matchPublic(publicId);
        }

        if (uri != null) {
            InputSource source = new InputSource(uri);
            source.setPublicId(publicId);
            return source;
        }

        return null;
    }

    @Override
    public final LSInput resolveResource(String type,
                                         String namespaceUri,
                                         String publicId,
                                         String systemId,
                                         String baseURI) {
        String uri = null;

        // For DOM resources the namespace URI is tried first against uri entries; system and
        // public identifiers are used only when that fails.
        if (namespaceUri != null) {
            uri = catalog.matchURI(namespaceUri);
        }

        if (uri == null) {
            if (systemId != null) {
                uri = catalog.matchSystem(systemId);
            }

            if (uri == null && publicId != null) {
                uri = catalog.matchPublic(publicId);
            }
        }

        if (uri != null) {
            // The mapped location becomes the system id of the input, while the original public id
            // and base URI are passed through.
            return new DOMInputImpl(publicId, uri, baseURI);
        }

        return null;
    }

    final String resolveSystem(String uri) {
        return catalog.matchSystem(uri);
    }

    final String resolveUri(String uri) {
        return catalog.matchURI(uri);
    }

    static CatalogResolver create(URI[] uris) throws DSMException {
        try {
            // PREFER public lets public entries apply even when a system id is present, and DEFER
            // true loads referenced catalogs only when a lookup reaches them.
            CatalogFeatures features = CatalogFeatures.builder()
                    .with(CatalogFeatures.Feature.PREFER, "public")
                    .with(CatalogFeatures.Feature.DEFER, "true")
                    .with(CatalogFeatures.Feature.RESOLVE, "continue")
                    .build();
            return new CatalogResolver(CatalogManager.catalog(features, uris), uris);
        } catch (Exception ex) {
            throw new DSMException(ex, null);
        }
    }
}
