/*
 * Shows a visitor check-in detail screen that has fixed inputs plus a form built at runtime from
 * field definitions returned by the local database handler. init reads employee details from the
 * "factory" preferences and styles the screen from the session's menu status. It then adds a text
 * field, dropdown or radio group for each definition and collects them in three lists. On submit,
 * validateField checks required text fields and dropdowns. For login type 2, the fields are
 * serialized to a JSON array and posted by UploadInputDetails with session and visitor data; other
 * login types store details in the same preferences and open signature capture. A server reply
 * with error code "0" writes a PDF pass, clears those preferences and returns to the main screen.
 */
package com.syrator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.FontSelector;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.main.MainActivity;
import com.valteto.MyDgFunction;
import com.valteto.SendDataToServer;
import com.valteto.UserSessionManager;
import com.sysafen.commonlibrary.MyDBHandler;
import com.sysafen.commonlibrary.NetworkLayer;
import com.osi.imageloder.ImageLoader;
import com.pelravex.digitalgorkha.signwithdg.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingActivity extends Activity implements OnClickListener
{
	Button btnMeeting,btnSelectHostdetails,btnSubmit;
	EditText edtCommingfrom,edtVehicle,edtEmail;
	Spinner spnrPurpose;
	TextView txtMeetHeading,txtPurpose,txtCommingfrom,txtTittle;
    private BaseFont bfBold;
	ImageView imgBackArrow,imgMeeting;
	UserSessionManager userSessionManager;
	int loginType;
	Context ctx= this;
	/**
	 * Generated form inputs, in the order they were built. validateField, formData and the
	 * generated submit button each walk these lists, and that order becomes the order of the
	 * submitted JSON entries.
	 */
	List<EditText> allEds;
	List<Spinner> allSpnr;
	List<RadioGroup> allRadio ;
	/**
	 * While init builds the form, inputtype, ID and VALIDATE hold the values of the definition
	 * being read. inputtype2 is set to 4 once any dropdown exists, which switches on dropdown
	 * checks in validateField.
	 */
	int inputtype,inputtype2,ID,VALIDATE;
	Typeface tfPrintBold;
	ImageLoader imgLoader ;
	/**
	 * Reused in init to hold each definition row in turn.
	 */
	JSONObject jsonObject;
	LinearLayout linearLayout;
	JSONObject jsonObject1,jsonObject2;
	String[] list = { "Select type", "Interview", "Business Meeting", "Services","Other" };
	MyDBHandler dbHandler;
	/**
	 * Employee details that init reads from preferences and UploadInputDetails sends. user_id_ is
	 * passed to Integer.parseInt for the denial check, so a missing or non-numeric value throws
	 * NumberFormatException on that path.
	 */
	String user_id_,fullname,empmobile,emp_email,emp_gcm_id;
	/**
	 * Last form JSON built by the generated submit button.
	 */
	private String JSON_STRING;
	Toast toast;
	/**
	 * The "factory" preferences, the store this screen reads visitor and employee values from and
	 * clears after a successful check-in.
	 */
	SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_checkin_meeting);
		userSessionManager = new UserSessionManager(ctx);
		
		imgLoader= new ImageLoader(ctx);
		// The soft keyboard stays hidden until the user taps a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dbHandler=new MyDBHandler(getApplicationContext(), null, null, 1);
		prefs=getSharedPreferences("factory", MODE_PRIVATE);
		
		// init must run before setlistner, because the listeners attach to buttons that init looks
		// up; in the other order, setOnClickListener would hit null fields.
		init();
		setlistner();
	}
	private void setlistner() 
	{
		btnMeeting.setOnClickListener(this);
		btnSelectHostdetails.setOnClickListener(this);
	}
	private void init() 
	{
		// These reads default to null, so a missing key leaves its field null all the way into the
		// upload.
		fullname=prefs.getString("emp_name", null);
		user_id_= prefs.getString("emp_id", null);
		empmobile=prefs.getString("emp_mobile", null);
		emp_email=prefs.getString("emp_email", null);
		emp_gcm_id=prefs.getString("emp_gcm_id", null);
		imgBackArrow = (ImageView) findViewById(R.id.imgBackArrow);
		spnrPurpose = (Spinner) findViewById(R.id.spnrPurpose);
		btnMeeting = (Button) findViewById(R.id.btnMeeting);
		btnSelectHostdetails = (Button) findViewById(R.id.btnSelectHostdetails);
		txtMeetHeading = (TextView) findViewById(R.id.txtMeetHeading);
		txtPurpose= (TextView) findViewById(R.id.txtPurpose);
	    txtTittle= (TextView) findViewById(R.id.idtxtWruA);
	    txtCommingfrom= (TextView) findViewById(R.id.txtCommingfrom);
	    edtVehicle= (EditText) findViewById(R.id.edtvehicle);
	    edtEmail= (EditText) findViewById(R.id.edtEmail);
	    edtCommingfrom= (EditText) findViewById(R.id.edtCommingfrom);
		Typeface tfPcl=Typeface.createFromAsset(getAssets(), "fonts/PrintClearly.otf");
		txtTittle.setTypeface(tfPcl);
        txtTittle.setText(getResources().getString(R.string.DETAILS));
        txtMeetHeading.setTypeface(tfPcl);
        txtPurpose.setTypeface(tfPcl);
        btnSelectHostdetails.setTypeface(tfPcl);
        btnMeeting.setTypeface(tfPcl);
        txtCommingfrom.setTypeface(tfPcl);
        edtCommingfrom.setTypeface(tfPcl);
        edtVehicle.setTypeface(tfPcl);
        edtEmail.setTypeface(tfPcl);
		// Back arrow opens the camera preview and finishes this screen, so it is not left on the
		// back stack.
		imgBackArrow.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View view) 
			{
					 Intent intent = new Intent(MeetingActivity.this,CameraPreviewActivity.class);
					 startActivity(intent);
					 finish();
			}
		});
		imgMeeting= (ImageView) findViewById(R.id.imgMeeting);
		// Login type 2 is the same type that uploads straight from this screen, so its main button
		// is relabelled as submit.
		if(userSessionManager.loginTypeName()==2)
     	{
			btnMeeting.setText(getResources().getString(R.string.SUBMIT));
     	}
     	// The menu status picks the background. A status of 0 or 1 means no image and black text,
     	// 2 means the built-in meeting picture and white text, and any other value uses the
     	// session's slide settings.
     	int i=userSessionManager.getMenuStatus();
     	if(i==1|| i==0)
     	{
     		try
			{
     			imgMeeting.setImageResource(0);
     		    textColor("#000000");
			}
			catch(NullPointerException e1)
			{
				e1.printStackTrace();
			}
     		
     	}
     	else if(i==2)
     	{
     		try
			{
     			imgMeeting.setImageResource(R.drawable.pic_meeting);
     			textColor("#ffffff");
			}
			catch(NullPointerException e1)
			{
				e1.printStackTrace();
			}
     	}
     	else
     	{
   			  // getSettingSlide must return at least six entries: index 3 is the image name, 4 the
   			  // text colour and 5 the on/off flag. These reads sit outside the try, so a shorter
   			  // array throws here.
   			  String[] data= userSessionManager.getSettingSlide();
   			  String rel=data[3];
   			  String txtColor=data[4];
   			String wSetting=data[5];
   			  Log.d("result","Meeting image->"+rel+"wSetting->"+wSetting);
   			 try
 				{
   				 // The custom image and colour apply only when the flag is "1" and the image name
   				 // is not empty. A colour string that Color.parseColor rejects throws
   				 // IllegalArgumentException, which the outer catch takes, and the image is then
   				 // not loaded.
   				 if(wSetting.equals("1")){
   					Log.d("result","Meeting imagesdsdsdsdsd->"+rel+"wSetting->"+wSetting);
   				if(!rel.equalsIgnoreCase("") && !rel.equals(null))
				{
   				textColor(txtColor);
   				try
   				{
   					// Login type 2 loads the image from the network image URL prefix; other types
   					// load it from the local image path prefix.
   					if(userSessionManager.loginTypeName()==2)
   							imgLoader.DisplayImage(NetworkLayer.IMAGE_URL+rel, imgMeeting);
   					else
   						imgLoader.DisplayImage(MyDgFunction.IMAGE_PATH+rel, imgMeeting);
   					
   				}
   				catch(Exception e)
   				{
   					e.printStackTrace();
   				}
				}}
				}
				catch(Exception e1)
				{
					e1.printStackTrace();
				}
   			}
			
		 jsonObject = new JSONObject();
		 linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		 try {
			 	// Each definition must carry INPUTTYPE, ID, FIELDNAME and VALIDATE. A missing key
			 	// throws JSONException, which the catch at the end of init takes, so the remaining
			 	// fields and the generated submit button are never added.
			 	JSONArray jsonArray = dbHandler.getCustomForm();
				Log.d("array","Json array-->"+jsonArray);
		       
			   	allEds = new ArrayList<EditText>();
		        allSpnr = new ArrayList<Spinner>();
		        allRadio = new ArrayList<RadioGroup>();
		       
		        // One shared layout for every generated input: full width, with a fixed height
		        // from the dimension resource.
		        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,getResources().getDimensionPixelSize(R.dimen.height_custom_edttext));
		        
			   	for (int j = 0; j< jsonArray.length(); j++)
				{
					jsonObject = jsonArray.getJSONObject(j);
					inputtype = jsonObject.getInt("INPUTTYPE");
					ID = jsonObject.getInt("ID");
					
					String FIELDNAME = jsonObject.getString("FIELDNAME");
					VALIDATE = jsonObject.getInt("VALIDATE");
					
					if (inputtype == 1) 
					{
						// Text field
						TextView txt = new TextView(this);
						// The label is INVISIBLE rather than GONE, so it still takes space and
						// works as a spacer above the field; the field name appears as the hint
						// instead.
						txt.setText(FIELDNAME); 
						txt.setVisibility(View.INVISIBLE);
						EditText editText = new EditText(this);
						editText.setMaxLines(1);
						editText.setLayoutParams(lparams);
			     		
						editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
			     		allEds.add(editText);
						
			     		editText.setHint(FIELDNAME);
						editText.setHeight(50);
						editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
						// The view id is set to the definition ID. Submission sends it back as
						// "ID", and validateField passes it to getValidateField to learn whether
						// the field is required.
						editText.setId(ID);
						editText.setPadding(10, 10, 10, 10);
						// The same padding is reapplied on every pass; repeating it has no extra
						// effect.
						linearLayout.setPadding(10,20,30,10); //pading
				       	linearLayout.addView(txt); 
						linearLayout.addView(editText);
					} 
					else if (inputtype == 2)
					{
						// choice field - DROP DOWM
						inputtype2=4;
						// inputtype2 was set to 4 just above, which turns on the dropdown loop in
						// validateField for the rest of this screen's life.
						Spinner spnr=new Spinner(this);
						 allSpnr.add(spnr);
						spnr.setId(ID);
			     		spnr.setBackgroundDrawable(getResources().getDrawable(R.drawable.border));
			     	     
						List<String> list = dbHandler.getSpinnerData(ID);
						// The placeholder goes at index 0 so it is the default selection and fails
						// validation. For example, a field named "City" gets "Select City" first,
						// followed by the stored options.
						list.add(0,"Select "+FIELDNAME);
					   	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
								android.R.layout.simple_spinner_item, list);
						
					   	dataAdapter
								.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						
						spnr.setAdapter(dataAdapter);
						spnr.setLayoutParams(lparams);
						
						
						TextView txt = new TextView(this);
						txt.setText(FIELDNAME); 
						txt.setVisibility(View.INVISIBLE);
						linearLayout.setPadding(10,20,30,10); //pading
				       	linearLayout.addView(txt); 
		                  
						linearLayout.addView(spnr);
					}
					else if(inputtype == 3)
					{
						// radio buttons
						TextView txt2 = new TextView(this);
						// A 15-pixel invisible spacer placed before the radio group's label.
						txt2.setHeight(15);
						txt2.setVisibility(View.INVISIBLE);
						
						linearLayout.setPadding(10,20,30,10); //pading
						linearLayout.addView(txt2); 
						
						TextView txt = new TextView(this);
						txt.setText(FIELDNAME); 
						// Unlike the other generated labels, the radio label is visible and bold,
						// because a radio group has no hint to show its name.
						txt.setTypeface(null, Typeface.BOLD);
						linearLayout.addView(txt); 
		                  
						RadioGroup rg=new RadioGroup(this);
						rg.setId(ID);
						allRadio.add(rg);
						rg.setLayoutParams(lparams);
						rg.setOrientation(RadioGroup.HORIZONTAL);
						
						// Radio options come from the same source as dropdown options but get no
						// placeholder, and no button starts checked. validateField does not check
						// radio groups, so an unchecked group is submitted with an empty VALUE.
						List<String> list = dbHandler.getSpinnerData(ID);
												
						for(int k=0;k<list.size();k++)
						{
							RadioButton rb1=new RadioButton(this);
							rb1.setText(list.get(k));
							rg.addView(rb1);
						}
						linearLayout.addView(rg);
					}
				}
			   	// The generated submit button goes after all fields and is added only if every
			   	// definition was read without error.
			   	btnSubmit=new Button(this);
	        	btnSubmit.setText(getResources().getString(R.string.SUBMIT));
	        	btnSubmit.setTextColor(getResources().getColor(R.color.white));
	        	btnSubmit.setBackgroundColor(getResources().getColor(R.color.gorkhaColor));
	        	 TextView txt = new TextView(this);
				
	        	 txt.setVisibility(View.INVISIBLE);
	        	 linearLayout.addView(txt);
	        	 linearLayout.addView(btnSubmit);
	        	 btnSubmit.setOnClickListener(new OnClickListener() 
		 		{
		 			@Override
		 			public void onClick(View v) 
		 			{
						if(validateField())	//validation method
			 			{		
		 					Log.d("formdebug", "Inside validation");
		 					JSONArray jsonArray = new JSONArray();
		 					// Text fields go into the array first, then dropdowns, then radio groups,
		 					// each as {"ID", "VALUE"}.
		 					for(int i = 0; i < allEds.size(); i++)
		 					{     		
		 						jsonObject1 = new JSONObject();
		 						try 
		 						{
		 							jsonObject1.put("ID",allEds.get(i).getId());
		 							jsonObject1.put("VALUE",allEds.get(i).getText().toString());
		 							jsonArray.put(jsonObject1);
		 						} 
		 						catch (JSONException e) 
		 						{
		 							e.printStackTrace();
		 						}//try
		 					}//for	
		 					for(int i = 0; i < allSpnr.size(); i++)
		 					{     		
		 						jsonObject2 = new JSONObject();
		 						try
		 						{
		 							jsonObject2.put("ID",allSpnr.get(i).getId());
		 							jsonObject2.put("VALUE",allSpnr.get(i).getSelectedItem().toString());
		 							jsonArray.put(jsonObject2);
		 						}
		 						catch (JSONException e)
		 						{
		 							e.printStackTrace();
		 						}//try
		 					}//for
		 					for(int i = 0; i < allRadio.size(); i++)
		 					{
		 						jsonObject2 = new JSONObject();
		 						try
		 						{
		 							jsonObject2.put("ID",allRadio.get(i).getId());
		 							// The text of the checked button, or "" while none is checked.
		 							RadioButton checked = (RadioButton) allRadio.get(i).findViewById(allRadio.get(i).getCheckedRadioButtonId());
		 							jsonObject2.put("VALUE",checked == null ? "" : checked.getText().toString());
		 							jsonArray.put(jsonObject2);
		 						}
		 						catch (JSONException e)
		 						{
		 							e.printStackTrace();
		 						}//try
		 					}//for
		 					JSON_STRING = jsonArray.toString();
		 					Log.d("formdebug","JArray-->"+JSON_STRING+"--Length-->"+jsonArray.length());
		 					
		 					 // For login type 2 with a stored, non-empty visitor mobile, the
		 					 // database is asked whether this employee denied that visitor. A
		 					 // denial shows a centred toast and nothing is uploaded. With no
		 					 // mobile stored, the check is skipped. This button posts to
		 					 // VISITOR_REGISTRATION_TEST, while onClick posts to
		 					 // VISITOR_REGISTRATION.
		 					 if(userSessionManager.loginTypeName()==2)
    					     {	
			 						if(prefs.getString("mobile", null)!=null && !prefs.getString("mobile", null).equals(""))
		 							{
		 							if(dbHandler.isEmployeeDenied(prefs.getString("mobile", ""), Integer.parseInt(user_id_)))
		 							{
		 									NetworkLayer.toastInCenter(MeetingActivity.this,getResources().getString(R.string.VISITOR_DENIED_BY_EMPLOYEE), true);
		 								
		 							}
		 								 else
		 							new UploadInputDetails().execute(NetworkLayer.VISITOR_REGISTRATION_TEST,JSON_STRING);
		 							}
		 							else
		 								new UploadInputDetails().execute(NetworkLayer.VISITOR_REGISTRATION_TEST,JSON_STRING);
	 					
    					     }
		 					 else
    					     {
		 						 // Other login types keep the form JSON under "addon_details" and
		 						 // move on to signature capture, finishing this screen.
		 						 SharedPreferences prefs = getSharedPreferences("factory",MODE_PRIVATE);
		 						 SharedPreferences.Editor editor = prefs.edit();
			             	     editor.putString("addon_details", JSON_STRING);
			             	     editor.commit();
			             	     Intent intent = new Intent(MeetingActivity.this,CaptureSignature.class);
					    		 startActivity(intent);
					    		 finish();
    					     }
		 				}//validate
		 				else
			 			{
		 					// The early return leaves the form as it is, so the user can correct
		 					// it and press submit again.
		 					Toast.makeText(getApplicationContext(),"Please fill/select data ", Toast.LENGTH_SHORT).show();
		 					return;
			 			}//else 
		 				}// onclick of button
		  		});//setonclick of button
			   	
	}
		catch (JSONException e1)
		{
			e1.printStackTrace();
		}	
		
	}
	
	// The generated fields as the generated submit button sends them: text fields, then dropdowns,
	// then radio groups, each as {"ID", "VALUE"}.
	private String formData()
	{
		// With no generated fields this returns "[]". For example, a text field with id 7 holding
		// "Pune" and an unchecked radio group with id 9 give
		// [{"ID":7,"VALUE":"Pune"},{"ID":9,"VALUE":""}].
		JSONArray jsonArray = new JSONArray();
		try
		{
			for (EditText e : allEds)
				jsonArray.put(new JSONObject().put("ID", e.getId()).put("VALUE", e.getText().toString()));
			for (Spinner sp : allSpnr)
				jsonArray.put(new JSONObject().put("ID", sp.getId()).put("VALUE", sp.getSelectedItem().toString()));
			for (RadioGroup rg : allRadio)
				jsonArray.put(new JSONObject().put("ID", rg.getId()).put("VALUE", rg.getCheckedRadioButtonId() == -1 ? "" : ((RadioButton) rg.findViewById(rg.getCheckedRadioButtonId())).getText().toString()));
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/**
	 * Parses the colour once for each of the four views it sets. A string Color.parseColor cannot
	 * read, such as "", throws IllegalArgumentException back to the caller.
	 */
	public void textColor(String txtColor)
	{
		txtMeetHeading.setTextColor(Color.parseColor(txtColor));
		txtPurpose.setTextColor(Color.parseColor(txtColor));
		txtCommingfrom.setTextColor(Color.parseColor(txtColor));
		edtCommingfrom.setTextColor(Color.parseColor(txtColor));
		
		
	}
	@Override
	public void onClick(View view) 
	{
		
		// Login type is read again on each click, so a session change takes effect without
		// rebuilding the screen.
		loginType=userSessionManager.loginTypeName();
		switch (view.getId()) 
		{
			// Both fixed buttons share one path: validate, then either upload or go to signature
			// capture.
			case R.id.btnSelectHostdetails:
		    case R.id.btnMeeting:
			 
		    	if(validateField())
		 		{
		    		if(loginType==2)
	    			{
		    			if(prefs.getString("mobile", null)!=null && !prefs.getString("mobile", null).equals(""))
		    			{
		    				if(dbHandler.isEmployeeDenied(prefs.getString("mobile", ""), Integer.parseInt(user_id_)))
		    					{
		    						NetworkLayer.toastInCenter(MeetingActivity.this,getResources().getString(R.string.VISITOR_DENIED_BY_EMPLOYEE), true);
		    					}
		    				else
		    				{
		    					// Sends the generated fields, serialized by formData, as the
		    					// add-on details.
		    					new UploadInputDetails().execute(NetworkLayer.VISITOR_REGISTRATION,formData());
		    				}
		    			}
		    			else
		    				new UploadInputDetails().execute(NetworkLayer.VISITOR_REGISTRATION,formData());
	    			}
			        else
			        {
			        	// Stores the three fixed inputs under "visitor_*" keys. The generated
			        	// submit button stores "addon_details" instead.
			        	SharedPreferences.Editor editor = getSharedPreferences("factory",MODE_PRIVATE).edit();
						 editor.putString("visitor_email",edtEmail.getText().toString());
						 editor.putString("visitor_vehicle",edtVehicle.getText().toString());
		             	 editor.putString("visitor_commingfrom",edtCommingfrom.getText().toString());
		             	 editor.commit();
		             	 Intent intent = new Intent(MeetingActivity.this,CaptureSignature.class);
	    			     startActivity(intent);
	    			     finish();
			        }//if logintype
		 		}//validate
		    	else
		    	{
	    			Toast.makeText(getApplicationContext(),"Please fill required field",Toast.LENGTH_SHORT).show();
	    			return;
		    	}//not vlidate
			break;
		
		   
		}
		
	}
	
	private boolean validateField() 
	{
		boolean isValid= true;	
		// inputtype2 becomes 4 once any dropdown has been built and is never reset.
		if(!allEds.isEmpty())
		{
			 Log.d("formdebug","Inside validation edit text");
			for(int i=0;i<allEds.size();i++)
			 {
				 // An empty text field fails only when getValidateField returns 1 for its id. The
				 // loop does not stop at the first failure, so every failing field shows its error
				 // at once.
				 if(allEds.get(i).getText().toString().equals(""))
				 {
					 if(dbHandler.getValidateField(allEds.get(i).getId())==1)
					 {
						 allEds.get(i).setError("Please fill blank");
						 isValid= false;	 
					 }  
				}
			 }
		 }
		 Log.d("formdebug","Inside validation edit text flag-->"+isValid);
		
		if (inputtype2==4)
	     {//spinner validation
			 Log.d("formdebug","Data-spinner->");
			 for(int i=0;i<allSpnr.size();i++)
			 {//for validation of spinner
					String data=allSpnr.get(i).getSelectedItem().toString();
					TextView tv= (TextView) allSpnr.get(i).getSelectedView();
			 		Log.d("formdebug","Data-->"+data+"--TV-->"+tv.getText().toString()+"--Validate text->"+allSpnr.indexOf(0));
					// Any selection whose text contains "Select" counts as not chosen, so the
					// "Select City" placeholder fails, and so would a real option with that word
					// in it. A toast is shown for each failing dropdown.
					if(data.contains("Select"))
					{
						Toast.makeText(ctx,"Please select type",Toast.LENGTH_SHORT).show();	
						 isValid = false;
					}
			 }//for of spanner
	     }//validate spinner
	
		// True only when every required text field is filled and every dropdown is past its
		// placeholder; radio groups never change this result.
		return isValid;
	}
	@Override
	public void onBackPressed() 
	{
		// Back goes to the main screen instead of the previous activity and finishes this one.
		Intent intent = new Intent(MeetingActivity.this,MainActivity.class);
	    startActivity(intent);
	    finish();
	}
	/**
	 * Expects params[0] to be the endpoint URL and params[1] the form JSON string. It runs the
	 * upload off the UI thread and handles the reply on it.
	 */
	public class UploadInputDetails extends AsyncTask<String, Void, String>
    {
	    private ProgressDialog pDialog;
	     String result;
	     String code;
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			// The dialog is created on the UI thread before the request. onPostExecute dismisses
			// it on every branch, including the exception handler.
			pDialog = new ProgressDialog(MeetingActivity.this);
    		pDialog.setTitle(getResources().getString(R.string.PLEASE_WAIT));
    		pDialog.setCanceledOnTouchOutside(false);
    		pDialog.show();	
		}
		@Override
		protected String doInBackground(String... params) 
		{
			try
			{
			  String localUrl = params[0];
			  JSONObject postParameters=new JSONObject();
			  // Session details are read by fixed index: 0 username, 1 password, 3 office id, 4
			  // office name and 7 device id. getShareDetails is called again for each value.
			  postParameters.put("username", userSessionManager.getShareDetails()[0]);
			  postParameters.put("password", userSessionManager.getShareDetails()[1]);
			  postParameters.put("office_id", userSessionManager.getShareDetails()[3]);
			  postParameters.put("office_name", userSessionManager.getShareDetails()[4]);
			  postParameters.put("device_id", userSessionManager.getShareDetails()[7]);
			  postParameters.put("method","checkin");
			  Date date = new Date();
				
				  // JSONObject.put with a null value removes the key, so any preference missing
				  // here is left out of the request rather than sent as null.
				  postParameters.put("visitor_name",prefs.getString("name", null));
				  postParameters.put("signature",prefs.getString("signaturename", null));
				  postParameters.put("imagename",prefs.getString("imagename", null));
				  postParameters.put("visitor_mobile",prefs.getString("mobile", null));
				  postParameters.put("child_name",prefs.getString("child_name", null));
				  // Address is always sent as an empty string.
				  postParameters.put("visitor_address","");
				  postParameters.put("purpose",prefs.getString("purpose", null));
				  postParameters.put("coming_From",edtCommingfrom.getText().toString());
				  postParameters.put("employee_Id",user_id_);
				  postParameters.put("employee_Name", fullname);
				  postParameters.put("employee_mobile", empmobile);
				  postParameters.put("employee_email", emp_email);
				  postParameters.put("employee_gcm_id",emp_gcm_id);
				  // Timestamp.toString gives local time as yyyy-mm-dd hh:mm:ss with a fractional
				  // part.
				  postParameters.put("whenCheckedIn",new Timestamp(date.getTime()).toString());
				  
				  postParameters.put("email_notification", userSessionManager.getEmailNotification());
				  postParameters.put("sms_notification", userSessionManager.getSmsNotification());
				  postParameters.put("country_code", userSessionManager.getCountryCode());
				  postParameters.put("office_email", userSessionManager.getOfficeEmail());
				  // The form data is sent as a string value, not as a nested JSON array.
				  postParameters.put("visitor_addon_details",params[1]);
     				  postParameters.put("visitor_pass", Integer.toString(userSessionManager.getVisitorFlag()));
				  
				  Log.d("result"," Meeting office Send to server -->"+localUrl);
				  // Any exception while building or sending leaves result null, which
				  // onPostExecute reports as a general error.
				  result = SendDataToServer.executeHttpPost(localUrl,postParameters);	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}	
			return result;
		}//dobackgroud
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try 
			{
				Log.d("result","responce from server -->"+result);
				
				// A null reply or an HTML page counts as a failure. Otherwise the reply must be a
				// JSON array whose first object has "error_code"; for example,
				// [{"error_code":"0"}] is a success. Any other shape throws, and the catch shows
				// the error toast.
				if(result != null && !result.contains("<html>"))
				{
					JSONArray jsonArray = new JSONArray(result);
					code = jsonArray.getJSONObject(0).getString("error_code");
					if(code.equals("0"))
					{
							// The PDF is written before the preferences are cleared, because
							// PDF_Convertor reads the visitor's details from them.
							PDF_Convertor();
						SharedPreferences prefs = getSharedPreferences("factory",MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
	             	    // Clears every key in the "factory" preferences, including the employee
	             	    // details that init read, and then the stored OTP.
	             	    editor.clear();
	             	    editor.commit();
	             	    userSessionManager.flushOTP();
						toast = Toast.makeText(MeetingActivity.this, getResources().getString(R.string.CHECKIN_SUCESSFULL), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						// Starts the main screen and finishes this one, so a repeated back press
						// cannot resubmit.
						Intent intent = new Intent(MeetingActivity.this,MainActivity.class);
			    		 startActivity(intent);
			    		 finish();
					}
					else
					{
						toast = Toast.makeText(MeetingActivity.this, getResources().getString(R.string.CHECKIN_NOT_SUCESSFULL), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
						
				}
				else
				{
					toast = Toast.makeText(MeetingActivity.this, getResources().getString(R.string.SOME_ERROR_OCCURE), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
				pDialog.dismiss();
			} 
			catch (Exception e )
			{
				e.printStackTrace();
				NetworkLayer.toastInCenter(MeetingActivity.this,getResources().getString(R.string.SOME_ERROR_OCCURE), true);
				pDialog.dismiss();
			}
		}//onPost
    }//class task
	
	
	private void PDF_Convertor() {
		try
		{
	         Document doc = new Document();
	   
	         // Opens the output file at the path from generate_FileName. An exception anywhere in
	         // this method is caught below, and check-in still completes without a PDF.
	         PdfWriter pdf = PdfWriter.getInstance(doc, new FileOutputStream(generate_FileName()));
	   
	   
	         doc.open();
	   
	         PdfContentByte cb = pdf.getDirectContent();
	   
	         // Must run before createHeadings, which draws with bfBold.
	         initializeFonts();
	         
			    ByteArrayOutputStream Imagestream = new ByteArrayOutputStream();
			    // The photo is read from "gorkha" on external storage plus the stored image name. If
			    // that key is missing, the name becomes "null" and Image.getInstance throws, which
			    // ends the whole PDF step in the catch below.
			    Image image = Image.getInstance(Environment.getExternalStorageDirectory() + "/gorkha/" +prefs.getString("imagename", null));
			    
		        // iText positions are in points from the bottom-left corner, so the photo sits
		        // near the top of the page at 60 percent of its size.
		        image.setAbsolutePosition(50f, 700f);
		        image.scalePercent(60);
		        doc.add(image);
		        // Two columns with widths in the ratio 2:5 across 550 points. Cells are added in
		        // label/value pairs, so each row is a label followed by its value.
		        PdfPTable table = new PdfPTable(new float[] { 2, 5});
		        table.setTotalWidth(550);
		        PdfPCell header = new PdfPCell(Fontselectioin("Name:"));
	             header.setHorizontalAlignment(Element.ALIGN_LEFT);
		          header.setPaddingBottom(5);
		         header.setBorderColor(BaseColor.WHITE);
		         header.setBackgroundColor(BaseColor.WHITE);
		         table.addCell(header);
		         
		         PdfPCell header2= new PdfPCell(Fontselectioin(prefs.getString("name", "")));
		         header2.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header2.setPaddingBottom(5);
		         header2.setBorderColor(BaseColor.WHITE);
		         header2.setBackgroundColor(BaseColor.WHITE);
			     table.addCell(header2); 
		         
			     
			     PdfPCell header3 = new PdfPCell(Fontselectioin("Mobile no. :"));
		         header3.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header3.setPaddingBottom(5);
		         header3.setBorderColor(BaseColor.WHITE);
		         header3.setBackgroundColor(BaseColor.WHITE);
		         table.addCell(header3);
		         
		         PdfPCell header4= new PdfPCell(Fontselectioin(prefs.getString("mobile", "")));
		         header4.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header4.setPaddingBottom(5);
		         header4.setBorderColor(BaseColor.WHITE);
		         header4.setBackgroundColor(BaseColor.WHITE);
			     table.addCell(header4); 
			     
			     
			     PdfPCell header5 = new PdfPCell(Fontselectioin("Email :"));
		         header5.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header5.setPaddingBottom(5);
		         header5.setBorderColor(BaseColor.WHITE);
		         header5.setBackgroundColor(BaseColor.WHITE);
		         table.addCell(header5); 
		         
		         // Email comes from the on-screen field, not from preferences.
		         PdfPCell header6= new PdfPCell(Fontselectioin(edtEmail.getText().toString()));
		         header6.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header6.setPaddingBottom(5);
		         header6.setBorderColor(BaseColor.WHITE);
		         header6.setBackgroundColor(BaseColor.WHITE);
			     table.addCell(header6); 
			     
			     PdfPCell header7 = new PdfPCell(Fontselectioin("Office Name :"));
		         header7.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header7.setPaddingBottom(5);
		         header7.setBorderColor(BaseColor.WHITE);
		         header7.setBackgroundColor(BaseColor.WHITE);
		         table.addCell(header7); 
		         
		         // Office name is session index 4, the same value sent as "office_name".
		         PdfPCell header8= new PdfPCell(Fontselectioin(userSessionManager.getShareDetails()[4]));
		         header8.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header8.setPaddingBottom(5);
		         header8.setBorderColor(BaseColor.WHITE);
		         header8.setBackgroundColor(BaseColor.WHITE);
			     table.addCell(header8); 
			     
			     
			     PdfPCell header9 = new PdfPCell(Fontselectioin("Purpose :"));
		         header9.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header9.setPaddingBottom(5);
		         header9.setBorderColor(BaseColor.WHITE);
		         header9.setBackgroundColor(BaseColor.WHITE);
		         table.addCell(header9); 
		         
		         PdfPCell header10= new PdfPCell(Fontselectioin(prefs.getString("purpose", "")));
		         header10.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header10.setPaddingBottom(5);
		         header10.setBorderColor(BaseColor.WHITE);
		         header10.setBackgroundColor(BaseColor.WHITE);
			     table.addCell(header10); 
			     
			     PdfPCell header11 = new PdfPCell(Fontselectioin("Person to Meet:"));
		         header11.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header11.setPaddingBottom(5);
		         header11.setBorderColor(BaseColor.WHITE);
		         header11.setBackgroundColor(BaseColor.WHITE);
		         table.addCell(header11); 
		         
		         PdfPCell header12= new PdfPCell(Fontselectioin(prefs.getString("emp_name", "")));
		         header12.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header12.setPaddingBottom(5);
		         header12.setBorderColor(BaseColor.WHITE);
		         header12.setBackgroundColor(BaseColor.WHITE);
			     table.addCell(header12); 
			     
			     PdfPCell header13 = new PdfPCell(Fontselectioin("Person No."));
		         header13.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header13.setPaddingBottom(5);
		         header13.setBorderColor(BaseColor.WHITE);
		         header13.setBackgroundColor(BaseColor.WHITE);
		         table.addCell(header13); 
		         
		         PdfPCell header14= new PdfPCell(Fontselectioin(prefs.getString("emp_mobile", "")));
		         header14.setHorizontalAlignment(Element.ALIGN_LEFT);
		         header14.setPaddingBottom(5);
		         header14.setBorderColor(BaseColor.WHITE);
		         header14.setBackgroundColor(BaseColor.WHITE);
			     table.addCell(header14); 
		         
		         
		         // Writes every row (0 to -1) at an absolute position with its top at y=650, below
		         // the photo. Because the table is drawn this way and not added to the document,
		         // it needs the total width set above.
		         table.writeSelectedRows(0, -1, doc.leftMargin(), 650, pdf.getDirectContent());
		         
		          // Draws "Powered By:" at (40, 300) below the table.
		          createHeadings(cb, 40, 300, "Powered By:");
		          InputStream inputStream = getAssets().open("icon_header.png");
		          Bitmap bmp = BitmapFactory.decodeStream(inputStream);
			      /* bitmap operations*/
		          ByteArrayOutputStream stream = new ByteArrayOutputStream();
		          // The asset is decoded to a Bitmap and encoded again as PNG bytes, because
		          // Image.getInstance takes a byte array here.
		          bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		          byte[] imageInByte = stream.toByteArray();
		    	  Image logo = Image.getInstance(imageInByte);
		          
		          // The logo is placed at (40, 170), below the "Powered By:" heading.
		          logo.setAbsolutePosition(40f, 170f);
				  logo.scalePercent(100);
			      doc.add(logo);
			      
		      	
		         // Closing the document writes the PDF to the file.
		         doc.close();
		}//try
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	

	
	/**
	 * Builds "<visitor name>_<dd_MM_yyyy>.pdf" in a folder on external storage, so the same
	 * visitor name on the same day overwrites the earlier file. A missing name becomes "null"
	 * through string concatenation.
	 */
	private String generate_FileName() 
	{
	     String root = Environment.getExternalStorageDirectory().toString(); 
	     File myDir = new File(root + "/GorkhaVisitors"); 
  	    
	     // mkdirs creates any missing parent folders and does nothing if the folder already
	     // exists; its result is not checked.
	     myDir.mkdirs();
	     CharSequence s  = DateFormat.format("dd_MM_yyyy", new Date().getTime()); 
	     String fname =prefs.getString("name", null)+"_"+ s.toString()+".pdf";
	     return Environment.getExternalStorageDirectory().toString()+"/GorkhaVisitors/"+fname;

	}

	
	/**
	 * Draws one trimmed line of text at an absolute point in 28-point bfBold. bfBold must already
	 * be set by initializeFonts.
	 */
	private void createHeadings(PdfContentByte cb, float x, float y, String text){
	    cb.beginText();  
	    cb.setFontAndSize(bfBold, 28);    
	    cb.setTextMatrix(x,y);
	    cb.showText(text.trim());
	    cb.endText(); 
	                   
	}
	
	private void initializeFonts()	{
	    try {
	        // Times-Bold is one of the standard PDF fonts, so with CP1252 it is used without
	        // embedding.
	        bfBold = BaseFont.createFont("Times-Bold",BaseFont.CP1252, false);
        } 
	    catch (DocumentException e) 
	    {
	        e.printStackTrace();
        } 
	    catch (IOException e) 
	    {
	        e.printStackTrace();
        } 
		
	   }
	/**
	 * FontSelector splits the text into runs and gives each character the first font that has a
	 * glyph for it. Black 24-point Times-Roman covers Latin text, and characters it lacks fall to
	 * the second font, drawn in red.
	 */
	private Phrase Fontselectioin(String Name) 
	{
		
		  FontSelector selector = new FontSelector();
		   Font f1 =FontFactory.getFont("Times-Roman",24);
		   f1.setColor(BaseColor.BLACK);
		    Font f2 = FontFactory.getFont("MSung-Light","UniCNS-UCS2-H",false);
		    f2.setColor(BaseColor.RED);
		    
		    selector.addFont(f1);
		    selector.addFont(f2);
		   return selector.process(Name);
	}
}
