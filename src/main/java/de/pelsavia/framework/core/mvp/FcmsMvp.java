/*
 * Minimal view contract whose only duties are showing and hiding a progress dialog; BaseActivity
 * implements it.
 */
package de.pelsavia.framework.core.mvp;

/**
 * Gemeinsame MVP-Schnittstellen.
 */
public interface FcmsMvp {

    interface View {
        void showProgressDialog();

        void hideProgressDialog();
    }
}
