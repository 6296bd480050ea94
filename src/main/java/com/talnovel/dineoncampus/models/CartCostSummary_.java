/*
 * Wraps CartCostSummary as an Epoxy model with fluent setters, listener hooks, reset and
 * value-based equality. Each property setter calls onMutation() before writing through to the
 * CartCostSummary setter. During bind, validateStateHasNotChangedSinceAdded checks that nothing
 * changed after the model was added to a controller or during the bind itself. The four listener
 * fields are stored here and invoked around bind, unbind and visibility callbacks, but they count
 * only by presence in equals and hashCode. reset() returns every property and listener to its
 * default so the instance can be reused.
 */
package com.talnovel.dineoncampus.models;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.talnovel.dineoncampus.R;

public class CartCostSummary_ extends CartCostSummary implements GeneratedModel<CartCostSummary.Holder>, CartCostSummaryBuilder {
  /**
   * Invoked from handlePostBind; null means no callback. Only its nullness takes part in equals
   * and hashCode, so replacing one non-null listener with another does not make two models differ.
   */
  private OnModelBoundListener<CartCostSummary_, CartCostSummary.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<CartCostSummary_, CartCostSummary.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<CartCostSummary_, CartCostSummary.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<CartCostSummary_, CartCostSummary.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * Adds the model through the superclass first and only then calls addWithDebugValidation; the
   * bind-time validate calls below report changes made after this point.
   */
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  /**
   * Runs before the view is bound. The message names this stage, so a failure means a property
   * changed between add and bind, and position identifies the item.
   */
  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final CartCostSummary.Holder object,
      final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * The bound listener runs before the check, so a listener that calls a setter here fails
   * validation with the during-bind message.
   */
  @Override
  public void handlePostBind(final CartCostSummary.Holder object, int position) {
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  /**
   * Calls onMutation() before storing the listener, the same order that every listener and
   * property setter in this class uses.
   */
  @Override
  public CartCostSummary_ onBind(
      OnModelBoundListener<CartCostSummary_, CartCostSummary.Holder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * The superclass unbind runs first and the listener second, so the listener receives the holder
   * after the base unbind has finished.
   */
  @Override
  public void unbind(CartCostSummary.Holder object) {
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public CartCostSummary_ onUnbind(
      OnModelUnboundListener<CartCostSummary_, CartCostSummary.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * The listener fires before the superclass handler, which is the reverse of unbind's order; the
   * same holds for onVisibilityChanged below.
   */
  @Override
  public void onVisibilityStateChanged(int visibilityState,
      CartCostSummary.Holder object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public CartCostSummary_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<CartCostSummary_, CartCostSummary.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, CartCostSummary.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public CartCostSummary_ onVisibilityChanged(
      OnModelVisibilityChangedListener<CartCostSummary_, CartCostSummary.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * Writes through to the CartCostSummary setter after onMutation(). The no-argument itemCount()
   * below reads the value back through the getter, and the same pairing repeats for each property.
   */
  @Override
  public CartCostSummary_ itemCount(int itemCount) {
    onMutation();
    super.setItemCount(itemCount);
    return this;
  }

  public int itemCount() {
    return super.getItemCount();
  }

  @Override
  public CartCostSummary_ subtotal(double subtotal) {
    onMutation();
    super.setSubtotal(subtotal);
    return this;
  }

  public double subtotal() {
    return super.getSubtotal();
  }

  @Override
  public CartCostSummary_ taxes(double taxes) {
    onMutation();
    super.setTaxes(taxes);
    return this;
  }

  public double taxes() {
    return super.getTaxes();
  }

  @Override
  public CartCostSummary_ showDivider(boolean showDivider) {
    onMutation();
    super.setShowDivider(showDivider);
    return this;
  }

  public boolean showDivider() {
    return super.getShowDivider();
  }

  @Override
  public CartCostSummary_ showInstallment(boolean showInstallment) {
    onMutation();
    super.setShowInstallment(showInstallment);
    return this;
  }

  public boolean showInstallment() {
    return super.getShowInstallment();
  }

  /**
   * Installment text may be null. reset() sets it to null, and both equals and hashCode handle a
   * null value.
   */
  @Override
  public CartCostSummary_ installments(String installments) {
    onMutation();
    super.setInstallments(installments);
    return this;
  }

  public String installments() {
    return super.getInstallments();
  }

  @Override
  public CartCostSummary_ monthlyPayment(String monthlyPayment) {
    onMutation();
    super.setMonthlyPayment(monthlyPayment);
    return this;
  }

  public String monthlyPayment() {
    return super.getMonthlyPayment();
  }

  @Override
  public CartCostSummary_ totalPayment(String totalPayment) {
    onMutation();
    super.setTotalPayment(totalPayment);
    return this;
  }

  public String totalPayment() {
    return super.getTotalPayment();
  }

  /**
   * The id, layout, spanSizeOverride, show and hide overrides only narrow the return type to
   * CartCostSummary_ so chains keep the subclass type. They do not call onMutation() themselves.
   */
  @Override
  public CartCostSummary_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public CartCostSummary_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public CartCostSummary_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public CartCostSummary_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public CartCostSummary_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public CartCostSummary_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public CartCostSummary_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public CartCostSummary_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public CartCostSummary_ show() {
    super.show();
    return this;
  }

  @Override
  public CartCostSummary_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public CartCostSummary_ hide() {
    super.hide();
    return this;
  }

  /**
   * Supplies a new, empty Holder each time one is requested.
   */
  @Override
  protected CartCostSummary.Holder createNewHolder() {
    return new CartCostSummary.Holder();
  }

  /**
   * Epoxy falls back to this layout when layout(...) has not been called on the model.
   */
  @Override
  protected int getDefaultLayout() {
    return R.layout.cart_cost_summary;
  }

  /**
   * Clears all four listeners and sets each property to its type default (0, 0D, false, null)
   * before calling super.reset(). After this, no value from earlier use remains in this class's
   * state.
   */
  @Override
  public CartCostSummary_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.setItemCount(0);
    super.setSubtotal(0D);
    super.setTaxes(0D);
    super.setShowDivider(false);
    super.setShowInstallment(false);
    super.setInstallments(null);
    super.setMonthlyPayment(null);
    super.setTotalPayment(null);
    super.reset();
    return this;
  }

  /**
   * Epoxy compares models with equals to decide whether a rebind is needed. Each property shown by
   * the view is therefore compared here, after the type check and the superclass fields.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CartCostSummary_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    CartCostSummary_ that = (CartCostSummary_) o;
    // Listeners compare by presence only: two models that both have a non-null but different bound
    // listener still pass this check.
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if (getItemCount() != that.getItemCount()) {
      return false;
    }
    // Double.compare is used instead of ==, so NaN equals NaN while 0.0 and -0.0 differ. For
    // example, subtotal 0.0 against -0.0 gives a nonzero result, so the method returns false,
    // which matches hashCode.
    if (Double.compare(that.getSubtotal(), getSubtotal()) != 0) {
      return false;
    }
    if (Double.compare(that.getTaxes(), getTaxes()) != 0) {
      return false;
    }
    if (getShowDivider() != that.getShowDivider()) {
      return false;
    }
    if (getShowInstallment() != that.getShowInstallment()) {
      return false;
    }
    // Null-safe string comparison: two null values are equal, but null against "3" is not.
    if (getInstallments() != null ? !getInstallments().equals(that.getInstallments()) : that.getInstallments() != null) {
      return false;
    }
    if (getMonthlyPayment() != null ? !getMonthlyPayment().equals(that.getMonthlyPayment()) : that.getMonthlyPayment() != null) {
      return false;
    }
    if (getTotalPayment() != null ? !getTotalPayment().equals(that.getTotalPayment()) : that.getTotalPayment() != null) {
      return false;
    }
    return true;
  }

  /**
   * Mirrors equals field for field, folding each value in with the multiplier 31, so models that
   * are equal also hash equally.
   */
  @Override
  public int hashCode() {
    long temp;
    int result = super.hashCode();
    // Each listener adds 1 or 0 depending only on whether it is set, matching equals.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + getItemCount();
    // Folds the 64-bit pattern into an int by XOR of its high and low halves. Because
    // doubleToLongBits keeps 0.0 and -0.0 distinct, this agrees with Double.compare in equals.
    temp = Double.doubleToLongBits(getSubtotal());
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = Double.doubleToLongBits(getTaxes());
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (getShowDivider() ? 1 : 0);
    result = 31 * result + (getShowInstallment() ? 1 : 0);
    result = 31 * result + (getInstallments() != null ? getInstallments().hashCode() : 0);
    result = 31 * result + (getMonthlyPayment() != null ? getMonthlyPayment().hashCode() : 0);
    result = 31 * result + (getTotalPayment() != null ? getTotalPayment().hashCode() : 0);
    return result;
  }

  /**
   * Lists the eight properties but not the listeners, then appends the superclass text.
   */
  @Override
  public String toString() {
    return "CartCostSummary_{" +
        "itemCount=" + getItemCount() +
        ", subtotal=" + getSubtotal() +
        ", taxes=" + getTaxes() +
        ", showDivider=" + getShowDivider() +
        ", showInstallment=" + getShowInstallment() +
        ", installments=" + getInstallments() +
        ", monthlyPayment=" + getMonthlyPayment() +
        ", totalPayment=" + getTotalPayment() +
        "}" + super.toString();
  }
}
