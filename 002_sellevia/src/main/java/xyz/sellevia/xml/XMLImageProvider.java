/*
 * Defines the service contract for XML image providers, which ServiceLoader discovers and the Name
 * annotation on their classes tells apart. findProvider picks the first provider whose annotation
 * matches a requested name.
 */
package xyz.sellevia.xml;

import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Retention;
import java.util.ServiceLoader;

import xyz.sellevia.api.dsm.DSMException;
import xyz.sellevia.api.dsm.DSMImageProvider;
import xyz.sellevia.util.Descriptor;
import xyz.sellevia.util.DocumentEngine;

public interface XMLImageProvider extends DSMImageProvider, Descriptor {

    Class serviceType = XMLImageProvider.class;

    /**
     * Runtime retention is needed because both static methods read this annotation reflectively.
     */
    @Retention(RUNTIME)
    @interface Name {
        Class annotationClass = Name.class;

        String value();
    }

    void initialize(DocumentEngine engine) throws DSMException;

    void start();

    void stop();

    int getStatus();

    static XMLImageProvider findProvider(String providerName, ClassLoader classLoader) {

        return ServiceLoader.load((Class<XMLImageProvider>) serviceType, classLoader).stream()
            .filter(p -> {
                Class providerType;
                // Provider.type() lets the filter inspect the class without instantiating it, so
                // get creates only the matching provider.
                if ((providerType = p.type()).isAnnotationPresent(Name.annotationClass) &&
                    ((Name) providerType.getAnnotation(Name.annotationClass)).value().equals(providerName)) {
                    return true;
                }
                else {
                    return false;
                }
            })
            .map(ServiceLoader.Provider::get)
            .findFirst()
            .orElse(null);
    }

    static String getProviderName(XMLImageProvider xmlImageProvider) {

        // The provider's class must carry a Name annotation; otherwise getAnnotation returns null
        // and this throws NullPointerException.
        return ((Name) xmlImageProvider.getClass().getAnnotation(Name.annotationClass)).value();
    }
}
