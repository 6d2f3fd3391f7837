/*
 * Forwards a click to PreBookVisitorFragment.handleSetControlLayoutClick, together with the
 * button, layout, controllers, text field and autocomplete view captured at construction, so that
 * the fragment handles each click with the views this listener was created for.
 */
package com.velrevik.fragment;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.velrevik.modal.PreControllers;

public final class SetControlLayoutClickListener implements View.OnClickListener {

    private final ImageButton button;
    private final LinearLayout layout;
    private final PreControllers controllers;
    private final EditText text;
    private final AutoCompleteTextView autoCompleteView;
    private final PreBookVisitorFragment fragment;

    public SetControlLayoutClickListener(PreBookVisitorFragment fragment, ImageButton button, LinearLayout layout, PreControllers controllers, EditText text, AutoCompleteTextView autoCompleteTextView) {
        this.fragment = fragment;
        this.button = button;
        this.layout = layout;
        this.controllers = controllers;
        this.text = text;
        autoCompleteView = autoCompleteTextView;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed last, after the stored references, which are final and never
        // change once the constructor has set them.
        fragment.handleSetControlLayoutClick(button, layout, controllers, text,autoCompleteView, v);
    }
}
