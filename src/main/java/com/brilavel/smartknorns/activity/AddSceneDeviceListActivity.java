/*
 * Builds the list of actions a scene can take and returns the user's choice to the calling
 * activity as a result. getList fills behindList with a delay entry, then plug devices and remote
 * controls that have shortcuts, giving each row an integer "type". onCreate passes that list to
 * the adapter, and the item click listener branches on the same type. Delay and plug rows finish
 * with RESULT_OK after a picker or dialog. Remote-control rows start a record activity with the
 * type as request code, and onActivityResult forwards that activity's data. Every result echoes
 * the caller's "operationType" extra back.
 */
package com.brilavel.smartknorns.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartknorns.adapter.AddSceneBehindListAdapter;
import com.brilavel.smartknorns.base.SuperBaseActivity;
import com.brilavel.smartknorns.event.XmppConnectionEvent;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartknorns.commonutil.ChoiceOnClickListener;
import com.brilavel.smartknorns.commonutil.MyTimePickerDialog;
import com.brilavel.smartknorns.commonutil.TimePicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

public class AddSceneDeviceListActivity extends SuperBaseActivity{
	/**
	 * Created once in onCreate over the list returned by getList, which is behindList itself, so
	 * adapter positions match behindList indexes.
	 */
	private AddSceneBehindListAdapter behindAdapter;
	/**
	 * Assigned in onCreate before getList runs; getList queries it directly, so it must be set
	 * first.
	 */
	private FinalDb db=null;
	/**
	 * Each row always has "type". Most rows carry "title"; plug rows add "mac", "isNew" and
	 * "status", and remote-control rows add "controlId". getList writes the rows and the click
	 * listener reads them by position.
	 */
	private List<Map<String, Object>> behindList=new ArrayList<Map<String, Object>>();
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are called in pairs so the analytics library can time
		// each visit to the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	 @Override
	   public void onCreate(Bundle savedInstanceState) 
		   {
		   super.onCreate(savedInstanceState);
		   getActionBar().setDisplayShowHomeEnabled(false);
		   getActionBar().setHomeButtonEnabled(true);
		   getActionBar().setDisplayHomeAsUpEnabled(true);
		   this.setContentView(R.layout.add_scene_devicelist);
		   getActionBar().setHomeButtonEnabled(true);
		   // Must come before getList below, which reads from db.
		   db= FinalDb.create(this);
		 
		   ListView listView = (ListView)this.findViewById(R.id.devicelist);
		   
		 	
		   	// getList appends to behindList and returns that same list, so the adapter and the
		   	// click listener share one list.
		   	behindAdapter = new AddSceneBehindListAdapter(this, getList());   
		    listView.setAdapter(behindAdapter); 
		    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// The position indexes behindList directly; index 0 is always the delay entry,
					// because getList adds it first.
					final  Map<String, Object> map=behindList.get(position);
					
					// Types are stored as autoboxed Integers, so equals(1) matches only an Integer
					// 1, not the String "1".
					if (map.get("type").equals(1)) {
						// From Honeycomb on, a custom picker that also has seconds is used.
						// Earlier platforms get the stock TimePickerDialog with hours and minutes
						// only, and that path always reports second as "0".
						if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
							// The picker opens at 0 hours, 5 minutes, 0 seconds in 24-hour mode.
							MyTimePickerDialog mTimePicker=new MyTimePickerDialog(AddSceneDeviceListActivity.this, new MyTimePickerDialog.OnTimeSetListener() {
				        		
				        		@Override
				        		public void onTimeSet(TimePicker view, int hourOfDay, int minute,
				        				int seconds) {
				        			// Zero parts are left out of the label. For example, 0h 5m 30s
				        			// gives "5" plus the minute string plus "30" plus the second
				        			// string, while all zeros give an empty label after the delay
				        			// string.
				        			String time="";
				        			if(hourOfDay!=0){
			        					 time+=hourOfDay+AddSceneDeviceListActivity.this.getResources().getString(R.string.hour);
			        				 	}
			        				 	
			        				 	if(minute!=0){
			        				 		time+=minute+AddSceneDeviceListActivity.this.getResources().getString(R.string.minute);
			        				 	}
				        				
			        				 	if(seconds!=0){
			        				 		time+=seconds+AddSceneDeviceListActivity.this.getResources().getString(R.string.second);
			        				 	}
				        		 	Intent i=new Intent();
									String type=AddSceneDeviceListActivity.this.getIntent().getStringExtra("operationType");
									i.putExtra("operationType", type);
				        			i.putExtra("title", AddSceneDeviceListActivity.this.getResources().getString(R.string.delay)+time);
				        			// The result carries type as the String "1", and hour, minute
				        			// and second as strings built by concatenation.
				        			i.putExtra("type", "1");
				        			i.putExtra("hour",  hourOfDay+"");
				        			i.putExtra("minute", minute+"");
				        			i.putExtra("second", seconds+"");
				        			setResult(RESULT_OK, i);
				        			finish();
				        			
				        		}
				        	}, 0, 5,0, true);
				        	mTimePicker.show();
						}else{
						// The fallback dialog starts at 0:05 in 24-hour mode, and its label is
						// built like the one above, without seconds.
						TimePickerDialog time=new TimePickerDialog(AddSceneDeviceListActivity.this, 
								new TimePickerDialog.OnTimeSetListener() {
                                    
                                    @Override
                                    public void onTimeSet(android.widget.TimePicker view,
                                            int hourOfDay, int minute) {
                                    	HashMap<String, Object> m =new HashMap<String, Object>();
                                    	String time="";
                                    	if(hourOfDay!=0){
				        					 time+=hourOfDay+AddSceneDeviceListActivity.this.getResources().getString(R.string.hour);
				        				 	}
				        				 	if(minute!=0){
				        				 		time+=minute+AddSceneDeviceListActivity.this.getResources().getString(R.string.minute);
				        				 	}
				        		 	Intent i=new Intent();
									String type=AddSceneDeviceListActivity.this.getIntent().getStringExtra("operationType");
									i.putExtra("operationType", type);
				        			i.putExtra("title", AddSceneDeviceListActivity.this.getResources().getString(R.string.delay)+time);
				        			i.putExtra("type", "1");
				        			i.putExtra("hour",  hourOfDay+"");
				        			i.putExtra("minute", minute+"");
				        			i.putExtra("second", "0");
				        			setResult(RESULT_OK, i);
				        			finish();
                                        
                                    }
                                }, 0, 5, true);
						
				        	time.setTitle(AddSceneDeviceListActivity.this.getResources().getString(R.string.pleaseSelectDelayTime));
				        	time.show();
						}
					}
					// Types 2, 3, 14 and 15 are plug devices of versions 1, 2, 3 and 4, each with
					// a choice of task.
					if (map.get("type").equals(2)||map.get("type").equals(3)||map.get("type").equals(14)||map.get("type").equals(15)) {
						
						AlertDialog.Builder builder = new AlertDialog.Builder(AddSceneDeviceListActivity.this);
                        builder.setTitle(getResources().getString(R.string.pleaseSelectTask));
                        // The listener keeps the index last tapped in the single-choice list, and
                        // the OK handler reads it with getWhich. The initial checked item is 0.
                        final ChoiceOnClickListener chooseListener =new ChoiceOnClickListener(); 
                        // Type 3 rows show the openOrClose2 array, and all other plug types show
                        // openOrClose.
                        if(map.get("type").equals(3)){
                        	 builder.setSingleChoiceItems( R.array.openOrClose2, 0,chooseListener);
                        }else{
                        	 builder.setSingleChoiceItems( R.array.openOrClose, 0,chooseListener);
                        }
                       
                        DialogInterface.OnClickListener btnListener =new DialogInterface.OnClickListener(){

                           
                            // Maps choice indexes 0 to 3 to the open, close, lampOpen and
                            // lampClose strings; any other index gives an empty label.
                            private String intToString(int swich){
		 						String temp="";
		 						switch (swich) {
								case 0:
									temp=AddSceneDeviceListActivity.this.getResources().getString(R.string.open);
									break;
								case 1:
									temp=AddSceneDeviceListActivity.this.getResources().getString(R.string.close);
									
									break;
								case 2:
									temp=AddSceneDeviceListActivity.this.getResources().getString(R.string.lampOpen);
									break;
								case 3:
									temp=AddSceneDeviceListActivity.this.getResources().getString(R.string.lampClose);
									break;
								default:
									break;
								}
		 						return temp;
		 					}
							@Override
                           public void onClick(DialogInterface dialogInterface, int which) {
                          	 
                          		 Intent i=new Intent();
 								String type=AddSceneDeviceListActivity.this.getIntent().getStringExtra("operationType");
 								i.putExtra("operationType", type);
                          		// The title joins the device name and the label. For example, a
                          		// row titled "Desk" with index 1 gives "Desk " followed by the
                          		// close string. "action" carries the raw index as text.
                          		i.putExtra("title", map.get("title")+" "+intToString(chooseListener.getWhich()));
                          		i.putExtra("action", chooseListener.getWhich()+"");
                          		i.putExtra("type", map.get("type").toString());
                          		// "mac", "isNew" and "status" are put only on plug rows in
                          		// getList, which are the only rows that reach this dialog.
                          		i.putExtra("mac", map.get("mac").toString());
                          		i.putExtra("isNew", map.get("isNew").toString());
                          		i.putExtra("status", map.get("status").toString());
                          		i.putExtra("deviceName", map.get("title").toString());
                          		
                          		setResult(RESULT_OK, i);
                          		finish();
                          		
                          		 // The dialog is dismissed after finish has been requested; the
                          		 // result is already set, so the order does not change what the
                          		 // caller receives.
                          		 dialogInterface.dismiss();
                      			 
                              }

                           };
               
                           builder.setPositiveButton(getResources().getString(R.string.ok), btnListener);  
                           builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {  
                               @Override  
                               public void onClick(DialogInterface dialogInterface, int which) {  
                            	   dialogInterface.dismiss();
                               }  
                              });  
                           Dialog dialog = builder.create();  
                           dialog.show();
					}
				    // For remote-control rows, the request code equals the row type, so
				    // onActivityResult can report the type without keeping any state.
				    if (map.get("type").equals(6)
						) {
				    	Intent i=new Intent(AddSceneDeviceListActivity.this, AirControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 6);
					}
				    if (map.get("type").equals(4)) {
					
				    	Intent i=new Intent(AddSceneDeviceListActivity.this, TvControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 4);
				    }
				    if(map.get("type").equals(11)){
				    	Intent i=new Intent(AddSceneDeviceListActivity.this, CurtainControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 11);
				    }
				    // The types are distinct values, so at most one of these branches runs, even
				    // though only the later ones are chained with else.
				    if (map.get("type").equals(10)) {
					
				    	Intent i=new Intent(AddSceneDeviceListActivity.this, ShowMasterRCRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 10);
				    }else if (map.get("type").equals(5)) {
						
				    	Intent i=new Intent(AddSceneDeviceListActivity.this, TmallControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 5);
					}else if (map.get("type").equals(7)) {
						
				    	Intent i=new Intent(AddSceneDeviceListActivity.this, RadioControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 7);
					}else if (map.get("type").equals(8)) {
						
				    	Intent i=new Intent(AddSceneDeviceListActivity.this, MiControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 8);
					}else if (map.get("type").equals(9)) {
						
				    	Intent i=new Intent(AddSceneDeviceListActivity.this, AppleTvControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 9);
					}else if(map.get("type").equals(12)){
						Intent i=new Intent(AddSceneDeviceListActivity.this, GarageControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 12);
					}else if(map.get("type").equals(13)){
						Intent i=new Intent(AddSceneDeviceListActivity.this, GhControlRecordActivity.class);
			    		  
						i.putExtra("controlId", map.get("controlId").toString());
			    		  startActivityForResult(i, 13);
					}
				}
			});

	   }
	/**
	 * Appends rows to behindList without clearing it, so each call adds another copy of every row;
	 * onCreate calls it once. The order is: the delay entry, then shortcut plug devices by version
	 * group, then shortcut remote controls.
	 */
	public List<Map<String, Object>> getList(){
		HashMap
		<String, Object> m =new HashMap<String, Object>();
		m.put("type",1);
		m.put("title", "延时功能");
		behindList.add(m);
		// The three query results are merged into devicelist1, in the order version 1, version 2,
		// then versions 3 and 4.
		List<DeviceModel> devicelist1=db.findAllByWhere(DeviceModel.class, "version=1");
		List<DeviceModel> devicelist2=db.findAllByWhere(DeviceModel.class, "version=2");
		List<DeviceModel> devicelist3=db.findAllByWhere(DeviceModel.class, "version=3 or version=4");
		List<ShortCutModel> shortCutList=ShortcutDao.getDeviceAll(this);
		devicelist1.addAll(devicelist2);
		devicelist1.addAll(devicelist3);
		// A device is listed only if some shortcut has a non-null MAC equal to the device's MAC.
		// If shortCutList is null, no devices are listed.
		for(DeviceModel model:devicelist1){
			boolean short_contain=false;
			if(shortCutList!=null){
				for(ShortCutModel cutModel:shortCutList){
					  if(cutModel.getDeviceMac()!=null&&cutModel.getDeviceMac().equals(model.getMac())){
						  short_contain=true;
						 break;
					  }
		 		  }
			}
			if(short_contain){
				HashMap
				<String, Object> m1 =new HashMap<String, Object>();
				// A flag of "new" gives isNew "true". A status of "off" gives "offline", and any
				// other status gives "online". Both getters are dereferenced, so they must not
				// return null.
				if(model.getFlag().equals("new")){
					m1.put("isNew", "true");
				}else{
					m1.put("isNew", "false");
				}
				if(model.getStatus().equals("off")){
					m1.put("status", "offline");
				}else{
					m1.put("status", "online");
				}
				
				m1.put("mac", model.getMac());
				m1.put("title", model.getName());
				// The version decides the row type: 1→2, 2→3, 3→14, 4→15. The queries return only
				// versions 1 to 4.
				if(model.getVersion()==1){
					m1.put("type",2);
				}else if(model.getVersion()==2){
					m1.put("type",3);
				}else if(model.getVersion()==3){
					m1.put("type",14);
				}else if(model.getVersion()==4){
					m1.put("type",15);
				}
				behindList.add(m1);
			}
		}
		// Each remote control is matched to the first shortcut whose relatedid equals the
		// control's id.
		List<RemoteControlModel> controlModels=db.findAll(RemoteControlModel.class);
		List<ShortCutModel> shortList=ShortcutDao.getShortRemoteControlList(this);
		for(RemoteControlModel model:controlModels){
			ShortCutModel smodel=null;
			for(ShortCutModel shortCutModel:shortList){
				if(shortCutModel.getRelatedid()==model.getId()){
					smodel=shortCutModel;
					break;
				}
			}
			if(smodel!=null){
				// A matched control is listed unless its shortcut's isOn is exactly "off".
				if(!smodel.getIsOn().equals("off")){
				HashMap
				<String, Object> m3 =new HashMap<String, Object>();
				m3.put("title", model.getName());
				m3.put("controlId", model.getId());
				// Control types 1 to 10 map to row types 6, 4, 11, 10, 5, 7, 8, 9, 12 and 13,
				// which are the request codes used in the click listener. Any other control type
				// stores no "type".
				if(model.getType()==1){
					m3.put("type",6);
				}else if(model.getType()==2){
					m3.put("type",4);
				}else if(model.getType()==3){
					m3.put("type",11);
				}else if(model.getType()==4){
					m3.put("type", 10);
				}else if(model.getType()==5){
					m3.put("type", 5);
				}else if(model.getType()==6){
					m3.put("type", 7);
				}else if(model.getType()==7){
					m3.put("type", 8);
				}else if(model.getType()==8){
					m3.put("type", 9);
				}else if(model.getType()==9){
					m3.put("type", 12);
				}else if(model.getType()==10){
					m3.put("type", 13);
				}
				behindList.add(m3);
			  }
		   }
		}
		return behindList;
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {    
	    super.onActivityResult(requestCode, resultCode, data);   
	    // When the record activity returns no data, such as on back, this screen stays open with
	    // its list.
	    if(data!=null){
	    String title="";
	    String controlId="";
	    // These request codes are exactly the remote-control row types set in getList.
	    if(requestCode==6||requestCode==4||requestCode==11||requestCode==10||requestCode==5||requestCode==7||requestCode==8||requestCode==9||requestCode==12||requestCode==13){
	   
	    	title=data.getStringExtra("title");
	    	controlId=data.getStringExtra("controlId");
	    	String groupString=data.getStringExtra("groupString");
	    	String recordIdx=data.getStringExtra("recordIdx");
	    	String type=this.getIntent().getStringExtra("operationType");
	        Intent i=new Intent();
	        i.putExtra("operationType", type);
	        i.putExtra("title",title );
	        // The type is the request code as text; for example, the TV control (request code 4)
	        // gives "4".
	        i.putExtra("type", requestCode+"");
	        i.putExtra("controlId", controlId+"");
	        // Only the air-control record (code 6) returns a groupString; every other record
	        // returns a recordIdx instead.
	        if(requestCode==6){
	        	i.putExtra("groupString", groupString);
	        }else{
	        	i.putExtra("recordIdx", recordIdx);
	        }
	        setResult(RESULT_OK, i);
	        finish();
    	}
	    }
	   
		   }
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                finish();
	                break;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	@Override
	public void doReceive(Intent intent) {
		
	}
	@Override
	public void initHongMiHeader() {
		TextView hongmi_header_title=(TextView) this.findViewById(R.id.hongmi_header_title);
		hongmi_header_title.setText(getResources().getString(R.string.insertScene));
		hongmi_header_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AddSceneDeviceListActivity.this.finish();
				
			}
		});
		
		ImageButton hongmi_header_back=(ImageButton) this.findViewById(R.id.hongmi_header_back);
		// The listener consumes every touch event and finishes on the first one, which is usually
		// the initial press.
		hongmi_header_back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AddSceneDeviceListActivity.this.finish();
				return true;
			}
		});
		ImageButton btn2=(ImageButton) this.findViewById(R.id.hongmi_header_rightbtn);
		btn2.setVisibility(View.GONE);
	}

	@Override
	public void XmppConnectionEvent(XmppConnectionEvent event) {
	}
}
