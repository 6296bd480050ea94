/*
 * Gathers a checkout order's details from a stepper of form steps. Each step writes and reads its
 * data through the CkDataManager methods here, which keep the values in private fields and a "set"
 * flag per step. submit() checks those flags and builds an OutCustomer. It passes the customer
 * straight to the parent CheckoutFragment, or, for a Visa-installment site with a saved card,
 * first asks a remote service for installment plans and posts the result back through mHandler.
 * The host activity must be both a Cart and a MainActivity, and the parent fragment a HeaderHolder
 * and a CheckoutFragment, or the casts throw.
 */
package com.talnovel.dineoncampus.checkout

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.talnovel.dineoncampus.R
import com.talnovel.dineoncampus.api.RestAPI
import com.talnovel.dineoncampus.main.Cart
import com.talnovel.dineoncampus.main.MainActivity
import com.talnovel.dineoncampus.models.AuthenticatedUser
import com.talnovel.dineoncampus.models.CheckForInstallmentsResponse
import com.talnovel.dineoncampus.models.OutCustomer
import com.talnovel.dineoncampus.models.PaymentInstallmentPlan
import com.talnovel.dineoncampus.util.HeaderHolder
import com.stepstone.stepper.StepperLayout
import com.stepstone.stepper.internal.widget.ColorableProgressBar
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CkFormFragment : Fragment(), CkDataManager {
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment; the Retrofit callbacks in submit use it for every parent-fragment call.
     */
    val mHandler = Handler()
    /**
     * Written by submit before any installment request starts; both response paths read it with
     * !!, so it must stay non-null until the posted block runs.
     */
    var mCustomer: OutCustomer? = null
    companion object {
        fun newInstance() = CkFormFragment()
    }

    /**
     * Each lazy value reads the host activity on first access and is cached after that, so it must
     * first be touched while attached; later changes in the activity are not seen.
     */
    private val initialPaymentTypes by lazy { (activity as Cart).allowedPaymentTypes }
    /**
     * The !! throws if the order form has no settings; the value decides whether a missing student
     * ID also removes "Credit card" in validPaymentTypes.
     */
    private val isStudentIDRequired by lazy { (activity as Cart).orderForm.orderFormSettings!!.require_student_id }
    private val mOrderForm by lazy { (activity as Cart).orderForm }
    /**
     * getString needs an attached context, so the client can only be built on first use after
     * attach.
     */
    private val docApi by lazy { RestAPI(getString(R.string.DOC_API)) }
    private val tracker by lazy { (activity as MainActivity).tracker }
    /**
     * True only when customerSettings.who is non-null and its name contains "Parent" or "parent"
     * anywhere; "Grandparent" also matches, "PARENT" does not. customerSettings being null throws
     * here.
     */
    private val userIsParent by lazy { (activity as Cart).customerSettings!!.who != null && "[Pp]arent".toRegex().containsMatchIn((activity as Cart).customerSettings!!.who!!.name) }


    /**
     * Form values. The save methods and setAuthenticatedUser write them; the get methods and
     * submit read them. userStudentID is shared by the nonparent user and the student of a parent.
     */
    private var userFirstName: String? = null
    private var userLastName: String? = null
    private var userStudentID: String? = null
    private var userEmail: String? = null
    private var userPhone: String? = null
    private var userAddress: String? = null
    private var userCity: String? = null
    private var userState: String? = null
    private var userZip: String? = null
    private var userPaymentType: String? = null
    private var userPromocode: String? = null
    private var userCardFirstName: String? = null
    private var userCardLastName: String? = null
    private var userCardType: String? = null
    private var userCardNumber: String? = null
    private var userExpiration: String? = null
    private var userCvv: String? = null
    private var student_first_name: String? = null
    private var student_last_name: String? = null
    private var student_email: String? = null
    private var student_phone: String? = null
    private var student_address: String? = null
    private var student_city: String? = null
    private var student_state: String? = null
    private var student_zip_code: String? = null

    /**
     * Flags for each step's completed save. The clear methods reset only these, leaving the
     * values, so the get methods can still prefill a step that is being edited again.
     */
    private var userInfoSet = false
    private var userAddressSet = false
    private var studentInfoSet = false
    private var studentAddressSet = false
    private var paymentTypeSet = false

    /**
     * Read only after attach; its id, brand color and visaInstallments drive the adapter, tinting
     * and the installment branch.
     */
    private val mSite by lazy { (activity as MainActivity).storedSite }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.checkout_scene, container, false)

        val stepperLayout = v.findViewById<StepperLayout>(R.id.stepper)

        // Every new view resets the flags, so each step has to save again before submit passes.
        // The student flags are reset only for parents, the only flow where submit checks them.
        userInfoSet = false
        userAddressSet = false
        if (userIsParent) {
            studentInfoSet = false
            studentAddressSet = false
        }
        paymentTypeSet = false

        stepperLayout.setBackButtonColor(mSite.brandColorOrBlack)
        stepperLayout.setNextButtonColor(mSite.brandColorOrBlack)
        stepperLayout.setCompleteButtonColor(mSite.brandColorOrBlack)
        // The adapter chosen here must match the flags submit checks; the parent adapter is the
        // one whose steps call saveParentInfo, saveStudentInfo and saveStudentAddress.
        val mAdapter = if (userIsParent) ParentCheckoutStepAdapter(mSite.id, childFragmentManager, v.context)
                       else NonparentCheckoutStepAdapter(mSite.id, childFragmentManager, v.context)

        stepperLayout.setAdapter(mAdapter)

        // Tints the indeterminate look of the stepper's progress bar; the determinate layer is
        // recolored below.
        stepperLayout.findViewById<ColorableProgressBar>(R.id.ms_stepProgressBar).let { it.indeterminateTintList = ColorStateList.valueOf(mSite.brandColorOrBlack) }
        val prog = stepperLayout.findViewById<ColorableProgressBar>(R.id.ms_stepProgressBar)
        // The cast assumes the bar's drawable is layered; the progress layer gets SRC_IN, so the
        // brand color replaces its pixels and keeps their alpha.
        val progressDrawable = prog.progressDrawable
        (progressDrawable as LayerDrawable).findDrawableByLayerId(android.R.id.progress).setColorFilter(mSite.brandColorOrBlack, PorterDuff.Mode.SRC_IN)
        stepperLayout.findViewById<ProgressBar>(R.id.ms_stepPagerProgressBar).let { it.indeterminateTintList = ColorStateList.valueOf(mSite.brandColorOrBlack) }
        return v
    }

    /**
     * Sets the title through the parent, which must be a HeaderHolder or the cast throws.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (parentFragment as HeaderHolder).setPageTitle(R.string.checkout)
    }

    /**
     * A null studentID leaves isStudentIdSet false, which narrows validPaymentTypes.
     */
    override fun saveNonparentUserInfo(firstName: String, lastName: String, studentID: String?, email: String, phone: String) {
        userFirstName = firstName
        userLastName = lastName
        userStudentID = studentID
        userEmail = email
        userPhone = phone
        userInfoSet = true
    }

    /**
     * Leaves userStudentID alone; in the parent flow the ID comes only from saveStudentInfo.
     */
    override fun saveParentInfo(firstName: String, lastName: String, email: String, phone: String) {
        userFirstName = firstName
        userLastName = lastName
        userEmail = email
        userPhone = phone
        userInfoSet = true
    }

    /**
     * The ID goes into the shared userStudentID, which getStudentInfo and getNonparentUserInfo
     * both return.
     */
    override fun saveStudentInfo(firstName: String, lastName: String, studentID: String?, email: String, phone: String) {
        student_first_name = firstName
        student_last_name = lastName
        userStudentID = studentID
        student_email = email
        student_phone = phone
        studentInfoSet = true
    }

    override fun saveUserAddress(address: String, city: String, state: String, zip: String) {
        userAddress = address
        userCity = city
        userState = state
        userZip = zip
        userAddressSet = true
    }

    override fun saveStudentAddress(address: String, city: String, state: String, zip: String) {
        student_address = address
        student_city = city
        student_state = state
        student_zip_code = zip
        studentAddressSet = true
    }

    /**
     * Any type other than the exact string "Credit card" wipes the card fields, so submit sends no
     * stale card and takes the no-installment branch.
     */
    override fun savePaymentType(promocode: String?, paymentType: String) {
        userPromocode = promocode
        userPaymentType = paymentType
        if (paymentType != "Credit card") {
            userCardFirstName = null
            userCardLastName = null
            userCardType = null
            userCardNumber = null
            userExpiration = null
            userCvv = null
        }
        paymentTypeSet = true
    }

    /**
     * Sets no flag; submit never checks for a card, and only a non-null userCardNumber leads to
     * the installment request.
     */
    override fun saveCreditCardInfo(cardFirstName: String, cardLastName: String, cardType: String, cardNumber: String, expiration: String, cvv: String) {
        userCardFirstName = cardFirstName
        userCardLastName = cardLastName
        userCardType = cardType
        userCardNumber = cardNumber
        userExpiration = expiration
        userCvv = cvv
    }

    /**
     * Each clear method drops only its flag; the values stay until replaced or wiped by
     * setAuthenticatedUser.
     */
    override fun clearUserInfo() {
        userInfoSet = false
    }

    override fun clearUserAddress() {
        userAddressSet = false
    }

    override fun clearStudentInfo() {
        studentInfoSet = false
    }

    override fun clearStudentAddress() {
        studentAddressSet = false
    }

    override fun clearPaymentType() {
        paymentTypeSet = false
    }

    /**
     * Unlike the other clear methods, this one erases the values, since card data has no flag.
     */
    override fun clearCreditCardInfo() {
        userCardFirstName = null
        userCardLastName = null
        userCardType = null
        userCardNumber = null
        userExpiration = null
        userCvv = null
    }

    /**
     * Precondition: user info, address and payment type saved, plus student info and address for
     * parents; otherwise it throws before building anything.
     */
    override fun submit() {
        if (!userInfoSet || !userAddressSet || !paymentTypeSet || (userIsParent && (!studentInfoSet || !studentAddressSet))) {
            throw IllegalStateException("submit() called before all necessary preceding methods were called.")
        } else {
            // The !! values are non-null once their flags pass, because the save methods take
            // non-null arguments. The parent argument is true for parents and null, not false,
            // otherwise.
            val customer = OutCustomer.create(userFirstName!!, userLastName!!, userStudentID, userEmail!!, userPhone!!, userAddress!!, userCity!!, userState!!, userZip!!, userPromocode, userPaymentType!!, student_first_name, student_last_name, student_email, student_phone, student_address, student_city, student_state, student_zip_code, if (userIsParent) true else null, userCardFirstName, userCardLastName, userCardType, userCardNumber, userExpiration, userCvv)
            mCustomer = customer

            Log.d("VISA ", "INSTALLMENTS " + mSite.visaInstallments)
            // Installments are a Visa card's: an order paid otherwise (no card saved) goes straight
            // to the summary.
            if (!mSite.visaInstallments || userCardNumber == null)
            {
                (parentFragment as CheckoutFragment).proceed(customer, null)
            }
            else
            {
                // When the fragment is not resumed, mCustomer is kept but no request is made and
                // nothing moves on.
                if (!isResumed) return

                (parentFragment as CheckoutFragment).showLoader(true)
                // The amount sent is cartSubtotal + cartTax as a string. Only a card payment gets
                // here, so card number and expiration have been saved.
                docApi.checkForInstallments(mSite.id, ((activity as MainActivity).cartSubtotal + (activity as MainActivity).cartTax).toString(), this.mCustomer!!.userCardNumber!!, this.mCustomer!!.userExpiration!!, object : Callback<ResponseBody> {
                        // On a network failure only the loader is hidden; the user stays on the
                        // form and can submit again.
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            Log.d("INSTALLMENT ", "FAILURE " + t.localizedMessage)
                            mHandler.post { (parentFragment as? CheckoutFragment)?.showLoader(false)}
                        }

                        /***
                         * On Response Success
                         */
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            // A null body takes the else branch below, which also only hides the
                            // loader.
                            if (response.body() != null) {
                                val main = activity as? MainActivity ?: return
                                val mInstallmentResponse = CheckForInstallmentsResponse()
                                // string() reads the body stream, so this is the one read of the
                                // response.
                                val jsonRespStr: String = response.body()!!.string()
                                val jResponse = JSONObject(jsonRespStr)
                                Log.d("INSTALLMENTS ", "JSON " + jResponse)

                                val installMentsArray: JSONArray = jResponse.getJSONArray("installments")
                                // Stays empty and unassigned when the service lists no plans,
                                // leaving mInstallmentResponse.installments null so the posted
                                // block calls proceed.
                                var installmentPlans: ArrayList<PaymentInstallmentPlan>? = ArrayList()

                                if (installMentsArray.length() > 0) {

                                    // Plan 0 pays the whole cart total at once
                                    val mPlan0 = PaymentInstallmentPlan()
                                    // Plan 0 carries only a count and total; it has no orderId,
                                    // apr or monthlyCost.
                                    mPlan0.installmentCount = ("0")
                                    mPlan0.totalCost = (main.cartSubtotal + main.cartTax).toString()
                                    installmentPlans!!.add(mPlan0)

                                    val arraysize: Int = installMentsArray.length()
                                    for (i in 0 until arraysize) {
                                        // Each element is re-parsed from its string form into a
                                        // fresh JSONObject.
                                        val jObj: JSONObject = JSONObject(installMentsArray.get(i).toString())
                                        val mPlan = PaymentInstallmentPlan()
                                        // Every plan gets the same top-level order_id.
                                        mPlan.orderId = (jResponse.getString("order_id"))
                                        // The service's figure is divided by 100: "1299" gives
                                        // "12.99".
                                        mPlan.apr = ((jObj.getString("Apr").toDouble() / 100.0).toString())
                                        mPlan.installmentCount = (jObj.getString("NumInstallments"))
                                        mPlan.planId = (jObj.getString("PlanId"))
                                        mPlan.planIdRef = (jObj.getString("PlanIdRef"))
                                        // The raw Tac JSON text is a fallback, replaced below when
                                        // an English entry is found.
                                        mPlan.tacTerms = (jObj.getString("Tac"))
                                        val jTac: JSONObject? = jObj.getJSONObject("Tac")
                                        // Also divided by 100: "10500" becomes "105.0".
                                        mPlan.totalCost = ((jObj.getString("TotalPlanCost").toDouble() / 100.0).toString())
                                        val jTacDetailArray: JSONArray = jTac?.getJSONArray("TacDetails")!!
                                        var arrplanTacs: ArrayList<JSONObject?>? = ArrayList()

                                        // Use the English terms and conditions
                                        var TacDetailsArrayLen: Int = jTacDetailArray.length()
                                        // Stops at the first "eng" entry; with none, tacId stays
                                        // unset and tacTerms keeps the raw JSON.
                                        for (j in 0 until TacDetailsArrayLen) {
                                            val mTAC: JSONObject? = JSONObject(jTacDetailArray.get(j).toString())
                                            if (mTAC?.getString("LanguageCode") == "eng") {
                                                mPlan.tacTerms = (mTAC.getString("Text"))
                                                mPlan.tacId = (mTAC.getString("Version"))
                                                break
                                            }
                                        }
                                        // Total split evenly over the count: "105.0" over "3"
                                        // gives 35.0 a month.
                                        mPlan.monthlyCost = (mPlan.totalCost!!.toDouble() / mPlan.installmentCount?.toDouble()!!)
                                        installmentPlans.add(mPlan)
                                    }
                                    // Only a non-empty list is stored, after plan 0 and the
                                    // service plans in order.
                                    mInstallmentResponse.installments = (installmentPlans)

                                }

                                // Every UI call from the callback goes through mHandler. It runs
                                // on the looper of the thread that created this fragment, not
                                // inside the callback itself. With no plan offered (a card or an
                                // amount the service does not take), the order goes to the summary.
                                mHandler.post {
                                    // If the parent fragment is gone by the time this runs,
                                    // nothing happens.
                                    val checkout = parentFragment as? CheckoutFragment ?: return@post
                                    checkout.showLoader(false)
                                    // A copy of the list goes to the installment screen; with no
                                    // plans, the customer goes on with no plan.
                                    mInstallmentResponse.installments?.let { checkout.proceedToInstallments(mCustomer!!, ArrayList(it)) } ?: checkout.proceed(mCustomer!!, null)
                                }
                            }
                            else
                            {
                                mHandler.post{
                                    (parentFragment as? CheckoutFragment)?.showLoader(false)
                                }
                            }

                        }
                    })
            }
        }
    }

    /**
     * Example with allowed types [Credit card, Student ID, X]: student ID saved gives all three;
     * ID required but missing gives [X]; otherwise [Credit card, X].
     */
    override val validPaymentTypes: List<String> get() {
        return if (isStudentIdSet()) initialPaymentTypes.toList()
        else if (isStudentIDRequired) initialPaymentTypes.filter { it != "Student ID" && it != "Credit card" }
        else initialPaymentTypes.filter { it != "Student ID" }
    }

    /**
     * Fills the user fields from the profile, wipes every other value and resets every flag, so
     * each step must be saved again before submit.
     */
    override fun setAuthenticatedUser(user: AuthenticatedUser, isParent: Boolean) {
        userFirstName = user.first_name
        userLastName = user.last_name
        userStudentID = user.student_id
        userPhone = user.phone
        userEmail = user.email
        userAddress = user.address
        userCity = user.city
        userState = user.state
        userZip = user.zip
        userPaymentType = null
        userPromocode = null
        student_first_name = null
        student_last_name = null
        student_email = null
        student_phone = null
        student_address = null
        student_city = null
        student_state = null
        student_zip_code = null
        userCardFirstName = null
        userCardLastName = null
        userCardType = null
        userCardNumber = null
        userExpiration = null
        userCvv = null
        userInfoSet = false
        userAddressSet = false
        studentInfoSet = false
        studentAddressSet = false
        paymentTypeSet = false
        (view?.findViewById<StepperLayout>(R.id.stepper)?.adapter?.findStep(0) as? CkStep)?.clearErrors()
        (view?.findViewById<StepperLayout>(R.id.stepper)?.adapter?.findStep(1) as? CkStep)?.clearErrors()

        // This is null when the stepper view is not found, as when checkout opens for a user
        // already logged in, before this form has its view; in that case the step is left
        // unchanged and step 0 shows the user's data when it is first selected.
        val sl = view?.findViewById<StepperLayout>(R.id.stepper)?.currentStepPosition
        // Step 0 is refreshed in place when it is showing; from any other step the stepper jumps
        // back to it.
        if (sl == 0)
        {
            (requireView().findViewById<StepperLayout>(R.id.stepper).adapter.findStep(0) as CkPersonalInfoStep).notifyDataChanged()
        }
        else if(sl !=null)
        {

            requireView().findViewById<StepperLayout>(R.id.stepper).setCurrentStepPosition(0)
        }
    }

    /**
     * The get methods return whatever is stored, set or not, so a step can prefill from a profile
     * or from an earlier save.
     */
    override fun getNonparentUserInfo() = CkPersonalInfoStep.NonparentUserOrStudentInfoBlock(userFirstName, userLastName, userStudentID, userEmail, userPhone)

    override fun getParentInfo() = CkPersonalInfoStep.ParentInfoBlock(userFirstName, userLastName, userEmail, userPhone)

    /**
     * Uses the shared userStudentID, so it shows the same ID as the nonparent block.
     */
    override fun getStudentInfo() = CkPersonalInfoStep.NonparentUserOrStudentInfoBlock(student_first_name, student_last_name, userStudentID, student_email, student_phone)

    override fun getUserAddress() = CkAddressStep.AddressBlock(userAddress, userCity, userState, userZip)

    override fun getStudentAddress() = CkAddressStep.AddressBlock(student_address, student_city, student_state, student_zip_code)

    /**
     * Rebuilt on each read from the current type and promocode.
     */
    override val paymentType get() = CkPaymentTypeStep.PaymentTypeBlock(userPaymentType, userPromocode)

    override fun getCreditCardInfo() = CkCreditCardStep.CreditCardInfoBlock(userCardFirstName, userCardLastName, userCardType, userCardNumber, userExpiration, userCvv)

    /**
     * Returns the activity's tracker, fetched on first use.
     */
    override val trackerInstance get() = tracker

    /**
     * Needs userInfoSet too, so in the parent flow a saved student ID counts only after
     * saveParentInfo.
     */
    private fun isStudentIdSet() = userInfoSet && userStudentID != null

    fun getInstallmentOptions()
    {

    }

    /**
     * Returns the stepper's position while the view exists; with no view it returns a fixed number
     * that differs between the parent and nonparent flows.
     */
    fun getCurrentStep():Int{
       return if(view?.findViewById<StepperLayout>(R.id.stepper) != null)
           requireView().findViewById<StepperLayout>(R.id.stepper).currentStepPosition
       else
           if(userIsParent)
               6
           else
               4
    }
}
