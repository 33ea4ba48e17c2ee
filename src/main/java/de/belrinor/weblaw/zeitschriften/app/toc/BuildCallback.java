package de.belrinor.weblaw.zeitschriften.app.toc;

import de.belrinor.weblaw.zeitschriften.app.data.ProductStore;

/**
 * Hears what a BuildTask does, on the UI thread.
 */
public interface BuildCallback {
    void onBuildFinished();

    void onProductChanged(ProductStore.Product product);
}
