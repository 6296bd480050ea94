/*
 * Defines the chainable setter contract for the cart cost summary list model, so the item count,
 * subtotal, taxes, display flags, installment text, id, layout and listeners can all be set in one
 * expression. Each method returns the builder itself. CartCostSummary_ implements this interface,
 * and the listener parameters are typed to it and its Holder.
 */
package com.talnovel.dineoncampus.models;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public interface CartCostSummaryBuilder {
  /**
   * The item count and money amounts are numbers, while installments, monthly payment and total
   * payment are passed in as Strings, exactly as they will be stored.
   */
  CartCostSummaryBuilder itemCount(int itemCount);

  CartCostSummaryBuilder subtotal(double subtotal);

  CartCostSummaryBuilder taxes(double taxes);

  CartCostSummaryBuilder showDivider(boolean showDivider);

  CartCostSummaryBuilder showInstallment(boolean showInstallment);

  CartCostSummaryBuilder installments(String installments);

  CartCostSummaryBuilder monthlyPayment(String monthlyPayment);

  CartCostSummaryBuilder totalPayment(String totalPayment);

  /**
   * The id overloads offer several ways to build the model id: one long, two longs, string keys,
   * or a key combined with a number.
   */
  CartCostSummaryBuilder id(long id);

  CartCostSummaryBuilder id(long id1, long id2);

  CartCostSummaryBuilder id(CharSequence key);

  CartCostSummaryBuilder id(CharSequence key, long id);

  CartCostSummaryBuilder id(CharSequence key, CharSequence... otherKeys);

  CartCostSummaryBuilder id(Number... ids);

  CartCostSummaryBuilder layout(int layoutRes);

  CartCostSummaryBuilder spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  CartCostSummaryBuilder onBind(OnModelBoundListener<CartCostSummary_, CartCostSummary.Holder> listener);

  CartCostSummaryBuilder onUnbind(OnModelUnboundListener<CartCostSummary_, CartCostSummary.Holder> listener);

  CartCostSummaryBuilder onVisibilityStateChanged(OnModelVisibilityStateChangedListener<CartCostSummary_, CartCostSummary.Holder> listener);

  CartCostSummaryBuilder onVisibilityChanged(OnModelVisibilityChangedListener<CartCostSummary_, CartCostSummary.Holder> listener);
}
