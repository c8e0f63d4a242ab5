/*
 * Runs the registration screen: on creation it loads the hospital list into a spinner, on request
 * it sends a verification code to the entered mobile number, and it submits the filled-in form.
 * Each network call is a BaseAsyncTask subclass that builds a CommonData/ResultData pair in the
 * background and hands it to onPostExecute on the UI thread. Submission goes through checkInput,
 * which returns the first error text or fills the shared account field through initAccount.
 * doRegister then serializes that field as the request body, so validation must run first. After a
 * code is sent, a background thread drives a countdown on the code button through
 * countDownHandler.
 */
package com.pelmezo.medicreservation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelmezo.medicreservation.GlobalData;
import com.pelmezo.medicreservation.R;
import com.pelmezo.medicreservation.model.CommonData;
import com.pelmezo.medicreservation.model.Hospital;
import com.pelmezo.medicreservation.model.RegisterAccount;
import com.pelmezo.medicreservation.model.RegisterAccountInfo;
import com.pelmezo.medicreservation.model.ResultData;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class RegisterActivity extends BaseActivity {
	
	/**
	 * Filled by initAccount once validation passes and serialized as the JSON body by
	 * RegistAsyncTask; it stays null until the first valid submit.
	 */
	private RegisterAccount account;
	
    /**
     * Hospital-list task; while it is non-null, cancelling the progress dialog also closes the
     * screen, which is why doRegister and requestVerifyCode set it to null.
     */
    private HospitalAsyncTask asyncTask;

    private RegistAsyncTask registerAsyncTask;
    
    RequestVerifyCodeTask requestVerifyCodeTask;
    
	private EditText userNameView;
	private EditText passwordView;
	private EditText confirmPasswordView;
	private EditText medicCardNumberView;
	private EditText identityCardNumberView;
	private EditText nameView;
	private EditText mobileView;
	private EditText codeView;
    Spinner medicCardTypeSpinner;
    Spinner identityCardTypeSpinner;
    Spinner hospitalSpinner;
    Button verifyCodeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        userNameView = (EditText) findViewById(R.id.userNameView);
        passwordView = (EditText) findViewById(R.id.passwordView);
        confirmPasswordView = (EditText) findViewById(R.id.confirmPasswordView);
        medicCardNumberView = (EditText) findViewById(R.id.medicCardNumberView);
        identityCardNumberView = (EditText) findViewById(R.id.identityCardNumberView);
        nameView =(EditText) findViewById(R.id.nameView);
        mobileView = (EditText) findViewById(R.id.mobileView);
        codeView = (EditText) findViewById(R.id.verifyCodeView);
        hospitalSpinner = (Spinner) findViewById(R.id.hospitalSpinner);
        verifyCodeBtn = (Button) findViewById(R.id.verifyCodeBtn);
        // Only the mobile number is validated before a code is requested; the other fields are
        // checked at submit time.
        verifyCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String errorMessage = checkTelephoneNumber();
		        if (errorMessage != null){
		            Bundle bundle = new Bundle();
		            bundle.putString(KEY_HINT_TITLE,getResources().getString(R.string.hint));
		            bundle.putString(KEY_HINT_MESSAGE,errorMessage);
		            showDialog(DIALOG_YES_HINT_MESSAGE_WITH_TITLE,bundle);
		        } else {
		            requestVerifyCode();
		        }
			}
		});
        // Both card-type spinners are filled from string arrays, and checkInput turns their
        // selected positions into numeric card types.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.medic_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        medicCardTypeSpinner = (Spinner) findViewById(R.id.medicineCardType);
        medicCardTypeSpinner.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(this,
                R.array.identity_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        identityCardTypeSpinner = (Spinner) findViewById(R.id.identityCardType);
        identityCardTypeSpinner.setAdapter(adapter);
        
        // Loading starts at once, so the hospital spinner has no adapter until HospitalAsyncTask
        // finishes successfully.
        requestHospitals();
	}
	
	/**
	 * Cancels every task that exists; if the hospital task is still set, the screen is also
	 * closed, since checkInput rejects a form with no hospital selected.
	 */
	@Override
	protected void cancelProgress() {
		if (asyncTask != null) {
			asyncTask.cancel();
			finish();
		}
		if (registerAsyncTask != null) {
			registerAsyncTask.cancel();
		}
		if (requestVerifyCodeTask != null) {
			requestVerifyCodeTask.cancel();
		}
	}
	
    /**
     * 获取医院列表
     */
    private void requestHospitals() {
    	
        // Plain GET with no parameters; the response carries the list under a "root" JSON key.
        String url = GlobalData.HOST + "/getHospitals.do";
        Log.d("HospitalListActivity", "doRequest -- " + url);
        asyncTask = new HospitalAsyncTask(this);
        asyncTask.execute(url);
    }
    
	/**
	 * 异步获取医院列表
	 *
	 */
    class HospitalAsyncTask extends BaseAsyncTask<List<Hospital>> {

    	public HospitalAsyncTask(BaseActivity activity) {
    		super(activity);
    	}
    	
        @Override
        protected ResultData<List<Hospital>> doInBackground(String... params) {
            CommonData commonData = new CommonData();
            HttpClient client = new DefaultHttpClient();
            List<Hospital> hospitals = null;
            // The shared httpRequest field holds the request only while it is in flight and is
            // cleared once a response arrives.
            httpRequest = new HttpGet(params[0]);
            try {
                HttpResponse response = client.execute(httpRequest);
                httpRequest = null;
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                    System.out.println("response: " + responseString);
                    ObjectMapper mapper = new ObjectMapper();
                    // Unknown JSON fields are ignored, so extra hospital attributes from the
                    // server do not break parsing.
                    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    JsonNode node = mapper.readTree(responseString);
                    hospitals = mapper.readValue(
                    		node.path("root"), new TypeReference<List<Hospital>>(){});
                    commonData.setIsSuccess(true);
                } else {
                    commonData = new CommonData();
                    commonData.setErrorMessage(activity.getResources().getString(R.string.network_error));
                    commonData.setIsSuccess(false);
                }
            } catch (Exception e) {
                // Any failure, JSON parsing included, yields isSuccess false with the exception's
                // message, and hospitals stays null.
                e.printStackTrace();
                commonData.setErrorMessage(e.getLocalizedMessage());
                commonData.setIsSuccess(false);
            }
            // The result object is always built, so onPostExecute receives non-null ResultData
            // even after a failure.
            ResultData<List<Hospital>> result = new ResultData<List<Hospital>>();
            result.setCommonData(commonData);
            result.setResult(hospitals);
            return result;
        }

        @Override
        protected void onPostExecute(ResultData<List<Hospital>> resultData) {
            super.onPostExecute(resultData);
            // Cancelled, failed and null-list outcomes all fall back to the empty view.
            if (!isCancelled && resultData.getCommonData().isSuccess() && resultData.getResult() != null) {
            	updateHospitalList(resultData.getResult());
            } else {
            	showError();
            }
        }
    }
    
    private void showError() {
    	// Reveals the layout's empty view; the spinner itself is left as it was.
    	findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
    }
	
	/**
	 * 更新医院列表
	 * @param hospitals
	 */
    private void updateHospitalList(List<Hospital> hospitals) {
        // ArrayAdapter shows each Hospital through its toString, and checkInput reads the selected
        // item back as a Hospital.
        ArrayAdapter<Hospital> hospitalAdapter = new ArrayAdapter<Hospital>(this,
                android.R.layout.simple_spinner_item, hospitals);
        hospitalAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hospitalSpinner.setAdapter(hospitalAdapter);

    }

    /**
     * 提交按钮点击事件
     * @param view
     */
	public void buttonClicked(View view) {
		 	// The request goes out only when every check passes, which also means account has been
		 	// filled.
		 	String errorMessage = checkInput();
	        if (errorMessage != null){
	            Bundle bundle = new Bundle();
	            bundle.putString(KEY_HINT_TITLE,getResources().getString(R.string.hint));
	            bundle.putString(KEY_HINT_MESSAGE,errorMessage);
	            showDialog(DIALOG_YES_HINT_MESSAGE_WITH_TITLE,bundle);
	        } else {
	        	doRegister();
	        }
	}
	
	/**
	 * account and its RegisterAccountInfo are created once and reused; a later submit overwrites
	 * every field on the same objects.
	 */
	private void initAccount(String userName,
			String password, 
			String hospitalId,
			int medicineCardType, 
			String medicineCardNo,
			int identityCardType,
			String identityCardNo,
			String name,
			String mobileNumber,
			String verifyCode
			) {
        if (account == null){
        	account = new RegisterAccount();
        	RegisterAccountInfo accountInfo = new RegisterAccountInfo();
        	account.setUserInfo(accountInfo);
        }
        account.setUsername(userName);
        account.setPassword(password);
        account.setCaptcha(verifyCode);
        RegisterAccountInfo info = account.getUserInfo();
        info.setHospitalId(hospitalId);
        info.setMedicineCardType(medicineCardType);
        info.setMedicineCardNo(medicineCardNo);
        info.setIdentityCardType(identityCardType);
        info.setIdentityCardNo(identityCardNo);
        info.setName(name);
        info.setMobileNumber(mobileNumber);
        
	}
	
	/**
	 * Treats null and the empty string alike; whitespace-only input counts as non-empty here,
	 * though several callers trim first.
	 */
	private boolean isNull(String str) {
		return str == null || str.length() == 0;
	}
	
    public static boolean isTelephone(String telephone){  
        // matches() requires the whole string to fit, so only 11-digit numbers starting with 13,
        // 15 or 18 pass; for example, 13812345678 passes and 14812345678 fails.
        Pattern pPattern = Pattern.compile("^(13[0-9]{9})|(15[0-9]{9}|18[0-9]{9})$");  
        Matcher mMatcher = pPattern.matcher(telephone);  
        boolean flag = mMatcher.matches();  
        return flag;  
    } 
    
    private boolean isValidUsername(String name) {
        // Length must be 4 to 20 and not all digits: "ab12" passes, while "1234" and "abc" fail.
        return name.length() >= 4 && name.length() <= 20
                && !TextUtils.isDigitsOnly(name);
    }
	
    private boolean isValidPassword(String password){
        // Only the length is checked: 6 to 20 characters after trimming.
        return password.length() >= 6 && password.length() <= 20;
    }

	/**
	 * Returns the hint text when the mobile number is empty or in the wrong format, and null when
	 * it is usable.
	 */
	private String checkTelephoneNumber() {
        String hint;
        String mobileNumber = mobileView.getText().toString();
        
        if (isNull(mobileNumber) || !isTelephone(mobileNumber)) {
            hint = getResources().getString(R.string.enter_mobile_no_hint);
            return hint;
        }
		return null;
	}
	
	/**
	 * 检查输入信息
	 * @return
	 */
	private String checkInput(){
		String userName = userNameView.getText().toString().trim();
        String password,hospitalId,name,mobileNumber,medicineCardNo,identityCardNo,verifyCode,hint;
        int medicineCardType,identityCardType;
        // Presence checks run first, in form order, so the first empty field is the one reported;
        // the format and match rules follow only after every field is filled.
        if (isNull(userName)){
        	hint = getResources().getString(R.string.enter_user_name_hint);
        	return hint;
        }
        
        password = passwordView.getText().toString().trim();
        if (isNull(password)) {
        	hint = getResources().getString(R.string.enter_password_hint);
        	return hint;
        }
        
        String confirmPassword = confirmPasswordView.getText().toString().trim();
        if (isNull(confirmPassword)) {
        	hint = getResources().getString(R.string.enter_confirm_password_hint);
        	return hint;
        }
        
        // Null when the hospital list never loaded, because the spinner then has no adapter.
        Hospital hospital = (Hospital) hospitalSpinner.getSelectedItem();
        if (hospital == null) {
        	hint = getResources().getString(R.string.select_hospital);
        	return hint;
        }
        hospitalId = hospital.getHospitalId();
        // The position is used as the type code; position 0 makes the card number optional, and
        // any other position requires it.
        medicineCardType = medicCardTypeSpinner.getSelectedItemPosition();
        medicineCardNo = medicCardNumberView.getText().toString().trim();
        if (medicineCardType != 0 && isNull(medicineCardNo)) {
        	hint = getResources().getString(R.string.enter_medicine_no_hint);
        	return hint;
        }
        // Identity types are shifted by one, so the first spinner entry is sent as 1.
        identityCardType = identityCardTypeSpinner.getSelectedItemPosition()+1;
        // Unlike the fields above, the identity number, name, mobile number and code are taken as
        // typed, without trimming.
        identityCardNo = identityCardNumberView.getText().toString();
        if (isNull(identityCardNo)) {
        	hint = getResources().getString(R.string.enter_identity_no_hint);
        	return hint;
        }
        name = nameView.getText().toString();
        if (isNull(name)) {
        	hint = getResources().getString(R.string.enter_name_hint);
        	return hint;
        }
        
        mobileNumber = mobileView.getText().toString ();
        if (isNull(mobileNumber) || !isTelephone(mobileNumber)) {
            hint = getResources().getString(R.string.enter_mobile_no_hint);
            return hint;
        }
        
        verifyCode = codeView.getText().toString();
        if (isNull(verifyCode)) {
        	hint = getResources().getString(R.string.enter_code_no_hint);
        	return hint;
        }
        if (!isValidUsername(userName)) {
        	hint = getResources().getString(R.string.user_name_rule_hint);
        	return hint;
        }
        if (!isValidPassword(password)) {
        	hint = getResources().getString(R.string.password_rule_hint);
        	return hint;
        }
        
        // Both values were trimmed, so trailing spaces in either field do not cause a mismatch.
        if (!password.equals(confirmPassword)){
        	hint = getResources().getString(R.string.not_match_password_hint);
        	return hint;
        }
        
        // account is filled here, on the success path only, and doRegister relies on that.
        initAccount(userName,
        		password, 
        		hospitalId, 
        		medicineCardType, 
        		medicineCardNo, 
        		identityCardType, 
        		identityCardNo, 
        		name,
        		mobileNumber,
        		verifyCode);
        
		return null;
	}
	


    
    private void doRegister() {
        // The form travels in the POST body; the operator parameter selects the action on the same
        // endpoint the code request uses.
        String url = GlobalData.HOST + "/register.do?operator=register";
        // Clearing the hospital task means that cancelling this request's progress dialog no
        // longer closes the screen.
        asyncTask = null;
        Log.d("doRegister", "doRegister --- " + url);
        registerAsyncTask = new RegistAsyncTask(this);
        registerAsyncTask.execute(url);
    }
    
    private void requestVerifyCode() {
        // The mobile number goes into the query string as typed; checkTelephoneNumber has already
        // limited it to digits.
        String url = GlobalData.HOST + "/register.do?operator=getCaptcha&mobile=" + mobileView.getText().toString ();
        asyncTask = null;
        Log.d("requestVerifyCode", "requestVerifyCode --- " +url);
        requestVerifyCodeTask = new RequestVerifyCodeTask(this);
        requestVerifyCodeTask.execute(url);
    }
	
	/**
	 * 注册异步任务
	 *
	 */
	class RegistAsyncTask extends BaseAsyncTask<Void> {

    	public RegistAsyncTask(BaseActivity activity) {
    		super(activity);
    	}
    	
    	@SuppressWarnings("deprecation")
		@Override
    	protected void onPreExecute() {
    		// The progress dialog stays up until onPostExecute dismisses it.
    		activity.showDialog(BaseActivity.DIALOG_PROGRESS);
    	};

        @Override
        protected ResultData<Void> doInBackground(String... params) {
        	CommonData commonData = new CommonData();
            HttpClient client = new DefaultHttpClient();
            httpRequest = new HttpPost(params[0]);
            try {
            	
            	ObjectMapper mapper = new ObjectMapper();
            	mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            	String accountStr = mapper.writeValueAsString(account);
            	// The serialized account holds the password, so it is not logged
            	Log.d("register", "account serialized");
                StringEntity strEntity = new StringEntity(accountStr,"UTF-8");
                ((HttpPost)httpRequest).setEntity(strEntity);
                
                
                HttpResponse response = client.execute(httpRequest);
                httpRequest = null;
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                    System.out.println("response: " + responseString);
                    
                    // The server's JSON replaces commonData, so isSuccess and any error message
                    // come from the response itself.
                    commonData = mapper.readValue(
                    		responseString, 
                    		CommonData.class);
                    
                } else {                	
                	Log.d(RegisterActivity.class.getSimpleName(), 
                			"network error: " + response.getStatusLine().getReasonPhrase() + 
                			"--code: " + response.getStatusLine().getStatusCode());
                	
                    commonData = new CommonData();
                    commonData.setErrorMessage(activity.getResources().getString(R.string.network_error));
                    commonData.setIsSuccess(false);
                }
            } catch (Exception e) {
                // On failure the fresh CommonData is kept and marked failed with the exception's
                // message.
                e.printStackTrace();
                commonData.setErrorMessage(e.getLocalizedMessage());
                commonData.setIsSuccess(false);
            }
            ResultData<Void> result = new ResultData<Void>();
            result.setCommonData(commonData);
            return result;
        }

        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(ResultData<Void> resultData) {
        	// The dialog is dismissed before the cancel check, so it closes even when the task was
        	// cancelled.
        	activity.dismissDialog(BaseActivity.DIALOG_PROGRESS);
            super.onPostExecute(resultData);
            if (!isCancelled) {
            	// Only success is handled here; a failed result leaves the form open for another
            	// try.
            	if (resultData.getCommonData().isSuccess()) {
                    AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.register_success)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            activity.finish();
                        }
                    }).create();
                    // Both the button and any other dismissal close the screen once registration
                    // has succeeded.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            activity.finish();
                        }

                    });
                    dialog.show();
                }
            }
        }
    }
	
	/**
	 * 请求验证异步任务
	 *
	 */
	class RequestVerifyCodeTask extends BaseAsyncTask<Void> {

    	public RequestVerifyCodeTask(BaseActivity activity) {
    		super(activity);
    	}
    	
    	@SuppressWarnings("deprecation")
		@Override
    	protected void onPreExecute() {
    		activity.showDialog(BaseActivity.DIALOG_PROGRESS);
    	};

        @Override
        protected ResultData<Void> doInBackground(String... params) {
        	CommonData commonData = new CommonData();
            HttpClient client = new DefaultHttpClient();
            // Sent as a POST with no body; the mobile number travels only in the URL.
            httpRequest = new HttpPost(params[0]);
            try {
            	
            	ObjectMapper mapper = new ObjectMapper();
            	mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                
                HttpResponse response = client.execute(httpRequest);
                httpRequest = null;
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                    System.out.println("response: " + responseString);
                    
                    // Response handling matches RegistAsyncTask: the body decides success.
                    commonData = mapper.readValue(
                    		responseString, 
                    		CommonData.class);
                    
                } else {                	
                	Log.d(RegisterActivity.class.getSimpleName(), 
                			"network error: " + response.getStatusLine().getReasonPhrase() + 
                			"--code: " + response.getStatusLine().getStatusCode());
                	
                    commonData = new CommonData();
                    commonData.setErrorMessage(activity.getResources().getString(R.string.network_error));
                    commonData.setIsSuccess(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                commonData.setErrorMessage(e.getLocalizedMessage());
                commonData.setIsSuccess(false);
            }
            ResultData<Void> result = new ResultData<Void>();
            result.setCommonData(commonData);
            return result;
        }

        @SuppressWarnings("deprecation")
		@Override
        protected void onPostExecute(ResultData<Void> resultData) {
        	activity.dismissDialog(BaseActivity.DIALOG_PROGRESS);
            super.onPostExecute(resultData);
            if (!isCancelled) {
            	if (resultData.getCommonData().isSuccess()) {
            		
            		// The button is disabled so that no second code can be requested during the
            		// countdown.
            		verifyCodeBtn.setEnabled(false);
            		// Count down on the button once a second, then re-enable it
            		new Thread(new Runnable() {
						
						@Override
						public void run() {
							// i is decremented before each message, so the label shows 60 down to
							// 1, one step a second. At 1, instead of sleeping, the reset is posted
							// for one second later, which restores the text and re-enables the
							// button.
							int i = 61;
							while (i>0) {
								 Message msg = new Message();  
								 Bundle data = msg.getData();  
								 i--;
							     data.putString("text", ""+i);  
							     // Labels change only through countDownHandler, because this
							     // background thread must not touch views directly.
							     countDownHandler.sendMessage(msg); 
							     if (i != 1) {
								     try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}  
							     } else {
							    	 // postDelayed runs the runnable on the handler's thread, so
							    	 // the button is reset on the UI thread.
							    	 countDownHandler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											verifyCodeBtn.setText("获取");
											verifyCodeBtn.setEnabled(true);
											
										}
									}, 1000);
							    	 break;
							     }
								
							}
							
						}
					}).start();
            		
                }
            }
        }
    }
	
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and may update the button; each message carries the new label under
     * "text".
     */
    protected Handler countDownHandler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {  
	        super.handleMessage(msg);  
	        Bundle data = msg.getData();  
	        String text = data.getString("text");  
	        verifyCodeBtn.setText(text);
	        
	  }  
	};  
}
