/*
 * Supplies the concrete Epoxy model for a cart row, adding chainable setters, optional lifecycle
 * and visibility callbacks, and value equality on top of CartItemView. Each content and callback
 * setter first calls onMutation, then stores its value either in an inherited field (title, price,
 * details, savingsMsg) or through the parent's setter. addTo registers the model with debug
 * validation, and handlePreBind and handlePostBind then check that its state, measured through
 * hashCode, has not changed since it was added. For that reason equals and hashCode cover every
 * displayed value, while the four callbacks count only by whether they are set.
 */
package com.talnovel.dineoncampus.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.talnovel.dineoncampus.R;

public class CartItemView_ extends CartItemView implements GeneratedModel<CartItemView.Holder>, CartItemViewBuilder {
  /**
   * Optional callbacks; each stays null until its setter runs and is cleared again by reset.
   */
  private OnModelBoundListener<CartItemView_, Holder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<CartItemView_, Holder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<CartItemView_, Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<CartItemView_, Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  public CartItemView_() {
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Snapshots the model's state when it is added, so the bind-time checks below have something
    // to compare against.
    addWithDebugValidation(controller);
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder viewHolder, final Holder object, final int position) {
    // Fails fast if any setter ran between adding and binding, because the controller's diff was
    // worked out from the earlier state.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final Holder object, int position) {
    // The bound listener runs before the check below, so a listener that edits the model while it
    // binds is reported with the "during the bind call" message.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  public CartItemView_ onBind(
      OnModelBoundListener<CartItemView_, Holder> listener) {
    // onMutation comes before the write, so swapping a listener after the model was added is
    // caught like any other edit.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void unbind(Holder object) {
    // The parent's unbind runs first and the unbound listener is told afterwards.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  public CartItemView_ onUnbind(
      OnModelUnboundListener<CartItemView_, Holder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, Holder object) {
    // Unlike unbind, the listener is told before the parent handles the new state.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  public CartItemView_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<CartItemView_, Holder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, Holder object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  public CartItemView_ onVisibilityChanged(
      OnModelVisibilityChangedListener<CartItemView_, Holder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public CartItemView_ title(String title) {
    onMutation();
    // Written straight into the inherited field; null is allowed and equals treats two null titles
    // as equal.
    this.title = title;
    return this;
  }

  public String title() {
    return title;
  }

  @Override
  public CartItemView_ price(String price) {
    onMutation();
    this.price = price;
    return this;
  }

  public String price() {
    return price;
  }

  @Override
  public CartItemView_ details(String details) {
    onMutation();
    this.details = details;
    return this;
  }

  public String details() {
    return details;
  }

  @Override
  public CartItemView_ savingsMsg(String savingsMsg) {
    onMutation();
    this.savingsMsg = savingsMsg;
    return this;
  }

  public String savingsMsg() {
    return savingsMsg;
  }

  @Override
  public CartItemView_ accentColor(int accentColor) {
    onMutation();
    // Numeric and boolean values go through the parent's setter instead of a direct field write,
    // and the getter below reads back through the matching parent getter.
    super.setAccentColor(accentColor);
    return this;
  }

  public int accentColor() {
    return super.getAccentColor();
  }

  @Override
  public CartItemView_ index(int index) {
    onMutation();
    super.setIndex(index);
    return this;
  }

  public int index() {
    return super.getIndex();
  }

  @Override
  public CartItemView_ allowRemoval(boolean allowRemoval) {
    onMutation();
    super.setAllowRemoval(allowRemoval);
    return this;
  }

  public boolean allowRemoval() {
    return super.getAllowRemoval();
  }

  @Override
  public CartItemView_ onBtnRemoveClick(OnModelClickListener<CartItemView_, Holder> listener) {
    onMutation();
    // A null listener clears the action; otherwise the Epoxy listener is wrapped in
    // WrappedEpoxyModelClickListener so it can sit in the same View.OnClickListener slot the other
    // overload writes, meaning whichever overload is called last wins.
    if (listener == null) {
      super.setOnBtnRemoveClick(null);
    } else {
      super.setOnBtnRemoveClick(new WrappedEpoxyModelClickListener<>(listener));
    }
    return this;
  }

  @Override
  public CartItemView_ onBtnRemoveClick(View.OnClickListener listener) {
    onMutation();
    super.setOnBtnRemoveClick(listener);
    return this;
  }

  public View.OnClickListener onBtnRemoveClick() {
    return super.getOnBtnRemoveClick();
  }

  @Override
  public CartItemView_ id(long id) {
    // The id, layout, span and visibility overrides only delegate and return this as
    // CartItemView_, so chained calls keep the concrete type.
    super.id(id);
    return this;
  }

  @Override
  public CartItemView_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public CartItemView_ id(long id, long id2) {
    super.id(id, id2);
    return this;
  }

  @Override
  public CartItemView_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public CartItemView_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public CartItemView_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public CartItemView_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public CartItemView_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverrideCallback) {
    super.spanSizeOverride(spanSizeOverrideCallback);
    return this;
  }

  @Override
  public CartItemView_ show() {
    super.show();
    return this;
  }

  @Override
  public CartItemView_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public CartItemView_ hide() {
    super.hide();
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    // Used when no layout was set; points at the cart_item layout resource.
    return R.layout.cart_item;
  }

  @Override
  protected Holder createNewHolder() {
    // Each call yields a fresh Holder for a newly created view.
    return new Holder();
  }

  @Override
  public CartItemView_ reset() {
    // Puts every field back to its default (null, 0 or false) before the parent resets its own
    // state, so a reused model starts blank.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.title = null;
    this.price = null;
    this.details = null;
    this.savingsMsg = null;
    super.setAccentColor(0);
    super.setIndex(0);
    super.setAllowRemoval(false);
    super.setOnBtnRemoveClick(null);
    super.reset();
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Uses instanceof, and super.equals is checked next, so the id and other parent state must
    // also match.
    if (!(o instanceof CartItemView_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    CartItemView_ that = (CartItemView_) o;
    // Listeners count only by presence: two models holding different non-null bound listeners are
    // still equal, so replacing a callback on its own does not make two rows differ.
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
    if (title != null ? !title.equals(that.title) : that.title != null) {
      return false;
    }
    if (price != null ? !price.equals(that.price) : that.price != null) {
      return false;
    }
    if (details != null ? !details.equals(that.details) : that.details != null) {
      return false;
    }
    if (savingsMsg != null ? !savingsMsg.equals(that.savingsMsg) : that.savingsMsg != null) {
      return false;
    }
    if (getAccentColor() != that.getAccentColor()) {
      return false;
    }
    if (getIndex() != that.getIndex()) {
      return false;
    }
    if (getAllowRemoval() != that.getAllowRemoval()) {
      return false;
    }
    // The click action is compared with its own equals, so two separately created listeners match
    // only if that equals says they do.
    if (getOnBtnRemoveClick() != null ? !getOnBtnRemoveClick().equals(that.getOnBtnRemoveClick()) : that.getOnBtnRemoveClick() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Mirrors equals, so each listener adds 1 if set and 0 if not. Example: with a parent hash of
    // 0 and only the bound listener set, result becomes 31*0+1 = 1, then 31 after the unbound
    // slot, and any other non-null bound listener gives the same value.
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (title != null ? title.hashCode() : 0);
    result = 31 * result + (price != null ? price.hashCode() : 0);
    result = 31 * result + (details != null ? details.hashCode() : 0);
    result = 31 * result + (savingsMsg != null ? savingsMsg.hashCode() : 0);
    // Ints enter directly and the boolean as 1 or 0; overflow wraps silently, which only changes
    // the hash value.
    result = 31 * result + getAccentColor();
    result = 31 * result + getIndex();
    result = 31 * result + (getAllowRemoval() ? 1 : 0);
    result = 31 * result + (getOnBtnRemoveClick() != null ? getOnBtnRemoveClick().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists the display fields and the click action but not the four callbacks, then appends the
    // parent's toString after the closing brace.
    return "CartItemView_{" +
        "title=" + title +
        ", price=" + price +
        ", details=" + details +
        ", savingsMsg=" + savingsMsg +
        ", accentColor=" + getAccentColor() +
        ", index=" + getIndex() +
        ", allowRemoval=" + getAllowRemoval() +
        ", onBtnRemoveClick=" + getOnBtnRemoveClick() +
        "}" + super.toString();
  }
}
