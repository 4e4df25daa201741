/*
 * Form row that shows one image: the row's first field supplies a URL in its element's default
 * value, and the form controller's image loader fills the inflated image view.
 */
package com.dalralia.android.common.adl.ui.field;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ViewIds;

import java.util.List;

/**
 * Item to display an image.
 */
public class ImageItemView extends FormRow {
    private ImageView imageView;

    /**
     * Constructor.
     *
     * @param pageController
     *            the page controller
     */
    public ImageItemView(FormSection pageController, List fields) {
        super(pageController, fields);
        // The input_image layout must contain ViewIds.image for this lookup to find the view.
        imageView = (ImageView) getContentView().findViewById(ViewIds.image);

        updateVisibility();
    }

    /**
     * Creates the content view holding the image.
     *
     * @return the view
     */
    @Override
    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(LayoutIds.input_image, null);
    }

    /**
     * Updates the display value.
     */
    private void updateVisibility() {
        // Only the row's first field is read, and the image is loaded once, from the element
        // definition rather than from the field's current value.
        FormFieldView fieldView = (FormFieldView) getFields().get(0);
        FormField field = fieldView.getModel();
        String imageUrl = field.getElement().getValue();
        // An empty or missing URL leaves the image view as inflated.
        if (imageUrl != null && !imageUrl.equals("")) {
            getForm().getImageLoader().loadImage(imageView, imageUrl);
        }
    }
}
