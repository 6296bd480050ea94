/*
 * Declares the chainable setters for a customer-summary list model: identity keys, layout, bind,
 * unbind and visibility callbacks, span size, and the OutCustomer it shows. Every method returns
 * the builder, so the whole setup reads as a single chain.
 */
package com.talnovel.dineoncampus.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface CustomerInfoSummaryBuilder {
    CustomerInfoSummaryBuilder id(long id);

    CustomerInfoSummaryBuilder id(long id, long suffix2);

    CustomerInfoSummaryBuilder id(CharSequence key);

    /**
     * Takes any count of numbers and combines them into one model id.
     */
    CustomerInfoSummaryBuilder id(Number... keys);

    CustomerInfoSummaryBuilder id(CharSequence key, CharSequence... otherKeys);

    CustomerInfoSummaryBuilder id(CharSequence key, long id);

    CustomerInfoSummaryBuilder layout(int layoutRes);

    CustomerInfoSummaryBuilder onBind(OnModelBoundListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> listener);

    CustomerInfoSummaryBuilder onUnbind(OnModelUnboundListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> listener);

    CustomerInfoSummaryBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> listener);

    CustomerInfoSummaryBuilder onVisibilityChanged(OnModelVisibilityChangedListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> listener);

    CustomerInfoSummaryBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);

    /**
     * The only content setter; it takes a whole OutCustomer instead of separate text fields.
     */
    CustomerInfoSummaryBuilder customer(OutCustomer customer);
}
