/*
 * Stream item with only the common fields; its type comes from the model.
 */
package org.veltevo.veltevo2.streamCache;

import org.veltevo.veltevo2.models.StreamItemModel;

public class Follow extends StreamItem {
    public Follow (StreamItemModel model) {
        super(model);
    }
}
