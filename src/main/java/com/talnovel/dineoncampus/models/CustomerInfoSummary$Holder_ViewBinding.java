/*
 * Wires a CustomerInfoSummary.Holder to its inflated row layout, following the ButterKnife
 * Unbinder pattern. The constructor looks up fifteen views by id inside the given root view and
 * stores each one in the matching Holder field. unbind later nulls those same fields and the
 * stored target. The constructor must run first, and unbind may run only once, because the target
 * reference doubles as the bound or unbound state.
 */
package com.talnovel.dineoncampus.models;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnovel.dineoncampus.R;

public final class CustomerInfoSummary$Holder_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run, which is how unbind detects a second call.
     */
    private CustomerInfoSummary.Holder target;

    public CustomerInfoSummary$Holder_ViewBinding(CustomerInfoSummary.Holder target, View view) {
        this.target = target;
        // Each lookup throws an exception naming the quoted field if the id is missing under view
        // or the view has another type, so a layout change fails here rather than at first use.
        target.parentLabel = Utils.findRequiredViewAsType(view, R.id.cis_parentLabel, "field 'parentLabel'", TextView.class);

        target.userName = Utils.findRequiredViewAsType(view, R.id.cis_userName, "field 'userName'", TextView.class);
        target.userStudentId = Utils.findRequiredViewAsType(view, R.id.cis_userStudentId, "field 'userStudentId'", TextView.class);
        target.userEmailAddress = Utils.findRequiredViewAsType(view, R.id.cis_userEmailAddress, "field 'userEmailAddress'", TextView.class);
        target.userPhoneNumber = Utils.findRequiredViewAsType(view, R.id.cis_userPhoneNumber, "field 'userPhoneNumber'", TextView.class);
        target.userStreetAddress = Utils.findRequiredViewAsType(view, R.id.cis_userStreetAddress, "field 'userStreetAddress'", TextView.class);
        target.userCityStateAndZip = Utils.findRequiredViewAsType(view, R.id.cis_userCityStateAndZip, "field 'userCityStateAndZip'", TextView.class);

        target.studentLabel = Utils.findRequiredViewAsType(view, R.id.cis_studentLabel, "field 'studentLabel'", TextView.class);
        // studentInfo is the only container lookup, so the model can show or hide it as one unit
        // next to studentLabel.
        target.studentInfo = Utils.findRequiredViewAsType(view, R.id.cis_studentInfo, "field 'studentInfo'", LinearLayout.class);
        target.studentName = Utils.findRequiredViewAsType(view, R.id.cis_studentName, "field 'studentName'", TextView.class);
        target.studentStudentId = Utils.findRequiredViewAsType(view, R.id.cis_studentStudentId, "field 'studentStudentId'", TextView.class);
        target.studentEmailAddress = Utils.findRequiredViewAsType(view, R.id.cis_studentEmailAddress, "field 'studentEmailAddress'", TextView.class);
        target.studentPhoneNumber = Utils.findRequiredViewAsType(view, R.id.cis_studentPhoneNumber, "field 'studentPhoneNumber'", TextView.class);
        target.studentStreetAddress = Utils.findRequiredViewAsType(view, R.id.cis_studentStreetAddress, "field 'studentStreetAddress'", TextView.class);
        target.studentCityStateAndZip = Utils.findRequiredViewAsType(view, R.id.cis_studentCityStateAndZip, "field 'studentCityStateAndZip'", TextView.class);
    }

    @Override
    public void unbind() {
        CustomerInfoSummary.Holder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Writing null into the Kotlin lateinit fields returns them to the uninitialized state, so
        // the Holder drops its view references and any later read throws instead of touching a
        // detached view.
        target.parentLabel = null;
        target.userName = null;
        target.userStudentId = null;
        target.userEmailAddress = null;
        target.userPhoneNumber = null;
        target.userStreetAddress = null;
        target.userCityStateAndZip = null;
        target.studentLabel = null;
        target.studentInfo = null;
        target.studentName = null;
        target.studentStudentId = null;
        target.studentEmailAddress = null;
        target.studentPhoneNumber = null;
        target.studentStreetAddress = null;
        target.studentCityStateAndZip = null;
    }
}
