/*
 * Epoxy model for the customer summary row. It adds four optional listeners and fluent setters
 * that return the subclass, so chained calls keep its type. Epoxy drives the lifecycle: addTo
 * registers the model, handlePreBind and handlePostBind check the model did not change while added
 * or bound, and unbind and the visibility callbacks forward to listeners around the base
 * behaviour. Those checks compare hashCode, which is why hashCode and equals include customer.
 * reset returns the model to an empty state for reuse.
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

/**
 * Model for the customer summary row. The customer setter calls onMutation() before writing;
 * equality and hashing cover the customer but treat listeners only as set or unset.
 */
public class CustomerInfoSummary_ extends CustomerInfoSummary implements GeneratedModel<CustomerInfoSummary.Holder>, CustomerInfoSummaryBuilder {
  /**
   * Each listener is optional; null means no callback. They are set only through the onBind,
   * onUnbind and onVisibility setters below.
   */
  private OnModelBoundListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public CustomerInfoSummary_() {
  }

  @Override
  public void addTo(EpoxyController controller) {
    // The base addTo runs first, then debug validation captures the model state that later bind
    // checks compare against.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final CustomerInfoSummary.Holder object,
      final int position) {
    // Fails with this message when customer or a listener changed after addTo, since the hash no
    // longer matches the one taken at add time.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final CustomerInfoSummary.Holder object, int position) {
    // The bound listener runs before the check, so a listener that alters the model triggers the
    // "during the bind call" failure.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public CustomerInfoSummary_ onBind(
      OnModelBoundListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> listener) {
    // onMutation runs before the field changes, letting Epoxy reject the write when the model may
    // no longer be altered.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(CustomerInfoSummary.Holder object) {
    // Base unbind runs first and the listener after it, the reverse of the visibility callbacks
    // below.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public CustomerInfoSummary_ onUnbind(
      OnModelUnboundListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      CustomerInfoSummary.Holder object) {
    // Here the listener is called before the base method.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public CustomerInfoSummary_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, CustomerInfoSummary.Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public CustomerInfoSummary_ onVisibilityChanged(
      OnModelVisibilityChangedListener<CustomerInfoSummary_, CustomerInfoSummary.Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public CustomerInfoSummary_ customer(OutCustomer customer) {
    // Same mutation guard as the listener setters. A new customer changes hashCode, so it must not
    // happen between add and bind.
    onMutation();
    this.customer = customer;
    return this;
  }

  /**
   * The getter has no guard; reading never counts as a change.
   */
  public OutCustomer customer() {
    return customer;
  }

  @Override
  public CustomerInfoSummary_ id(long id) {
    // Each id overload delegates to the base and returns this typed as CustomerInfoSummary_, so
    // chaining can continue with customer(...).
    super.id(id);
    return this;
  }

  @Override
  public CustomerInfoSummary_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public CustomerInfoSummary_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public CustomerInfoSummary_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public CustomerInfoSummary_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public CustomerInfoSummary_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public CustomerInfoSummary_ layout(int layoutRes) {
    // Overrides getDefaultLayout for this instance.
    super.layout(layoutRes);
    return this;
  }

  @Override
  public CustomerInfoSummary_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public CustomerInfoSummary_ show() {
    super.show();
    return this;
  }

  @Override
  public CustomerInfoSummary_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public CustomerInfoSummary_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected CustomerInfoSummary.Holder createNewHolder() {
    // A new, unbound holder is made for every view Epoxy creates; its fields are filled when the
    // view is bound.
    return new CustomerInfoSummary.Holder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used when layout(...) was not called.
    return R.layout.customer_info_summary;
  }

  @Override
  public CustomerInfoSummary_ reset() {
    // Listeners and customer are cleared before the base reset, so a reset model compares equal to
    // a fresh one with the same base state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.customer = null;
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof CustomerInfoSummary_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    CustomerInfoSummary_ that = (CustomerInfoSummary_) o;
    // Swapping one non-null listener for another keeps models equal, so Epoxy's diff does not
    // rebind the row for that change alone.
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
    // Null-safe: two null customers match, and otherwise OutCustomer.equals decides.
    if (customer != null ? !customer.equals(that.customer) : that.customer != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // With a base hash of 0, all four listeners set and a null customer: 1, 32, 993, 30784, then
    // 954304.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (customer != null ? customer.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints only customer, followed by the base model's text.
    return "CustomerInfoSummary_{" +
        "customer=" + customer +
        "}" + super.toString();
  }
}
