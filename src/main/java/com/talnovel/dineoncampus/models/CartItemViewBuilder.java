/*
 * Declares the chainable setters that configure a cart-item list model before it goes to an Epoxy
 * controller: identity keys, layout, lifecycle and visibility callbacks, span size, and the row's
 * title, price, details, savings message, accent color, index, removal flag and remove-button
 * action. Each method returns the builder, so all settings can be written as one chained
 * expression.
 */
package com.talnovel.dineoncampus.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface CartItemViewBuilder {
    CartItemViewBuilder id(long id);

    /**
     * Both numbers feed into a single model id.
     */
    CartItemViewBuilder id(long id, long suffix2);

    CartItemViewBuilder id(CharSequence key);

    CartItemViewBuilder id(Number... keys);

    CartItemViewBuilder id(CharSequence key, CharSequence... otherKeys);

    CartItemViewBuilder id(CharSequence key, long id);

    CartItemViewBuilder layout(int layoutRes);

    CartItemViewBuilder onBind(OnModelBoundListener<CartItemView_, CartItemView.Holder> listener);

    CartItemViewBuilder onUnbind(OnModelUnboundListener<CartItemView_, CartItemView.Holder> listener);

    CartItemViewBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<CartItemView_, CartItemView.Holder> listener);

    CartItemViewBuilder onVisibilityChanged(OnModelVisibilityChangedListener<CartItemView_, CartItemView.Holder> listener);

    CartItemViewBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    CartItemViewBuilder title(String title);

    CartItemViewBuilder price(String price);

    CartItemViewBuilder details(String details);

    CartItemViewBuilder savingsMsg(String savingsMsg);

    CartItemViewBuilder accentColor(int accentColor);

    CartItemViewBuilder index(int index);

    CartItemViewBuilder allowRemoval(boolean allowRemoval);

    /**
     * In the implementing model both overloads write the same remove-button slot: this one takes
     * an Epoxy listener that also receives the model and holder, and the next takes a plain
     * Android click listener.
     */
    CartItemViewBuilder onBtnRemoveClick(OnModelClickListener<CartItemView_, CartItemView.Holder> listener);

    CartItemViewBuilder onBtnRemoveClick(View.OnClickListener listener);
}
