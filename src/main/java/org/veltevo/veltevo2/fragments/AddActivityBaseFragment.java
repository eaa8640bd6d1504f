/*
 * Base for the add-activity step fragments: each must accept an AddActivity model, and
 * data-modified notifications are ignored unless overridden.
 */
package org.veltevo.veltevo2.fragments;

import org.veltevo.veltevo2.models.AddActivity;

abstract public class AddActivityBaseFragment extends BaseFragment {
    public abstract void setModel(AddActivity model);

    @Override
    public void handleDataModified(String sourceAPI, String sourceClassId, String action, String objectId) {
    }
}
