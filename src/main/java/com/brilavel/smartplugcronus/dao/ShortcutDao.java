/*
 * Reads and writes several kinds of shortcut rows that share norvoro_shortcut. Device rows have
 * shortcutType 'device' and a relatedid holding a DeviceModel id. Control rows have a shortcutType
 * ending in 'ontrol' and a relatedid holding a control id. Plugin and module rows are found by
 * deviceMac together with shortcutType or pluginType. The add methods check for an existing device
 * row, take the next orderNo from getShortcutCount and insert through saveShortcut, and
 * deleteShortcut cascades from a removed row to the device rows of its mac through DeviceDao. Most
 * string values are spliced into SQL after escapeSql doubles their quotes, while int ids are
 * concatenated as they are.
 */
package com.brilavel.smartplugcronus.dao;

import android.content.Context;

import com.brilavel.smartplugcronus.R;
import com.brilavel.smartplugcronus.model.DeviceModel;
import com.brilavel.smartplugcronus.model.RemoteControlModel;
import com.brilavel.smartplugcronus.model.ShortCutModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * Static helpers over the norvoro_shortcut table. Every method opens its own FinalDb and holds no
 * state between calls.
 */
public class ShortcutDao {
	
	
    public static ShortCutModel getShortcutModelById(Context context,int id){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	return finalDb.findById(id, ShortCutModel.class);
    }

    public static ShortCutModel getShortCutModelByControlId(Context context,int controlId){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	// LIKE '%ontrol' matches any shortcutType ending in those letters, and because SQLite LIKE
    	// ignores ASCII case it covers both 'Control' and 'control' endings. When several rows
    	// match, only the first is returned, and none gives null.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "shortcutType like '%ontrol' and relatedid="+controlId);
    	
    	return (list==null || list.size()==0) ? null : list.get(0);
    }
    
    public static List<ShortCutModel> getAllShortcut(Context context){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	// Rows come back sorted by orderNo ascending, the same numbering that getShortcutCount
    	// extends.
    	return finalDb.findAll(ShortCutModel.class, "orderNo asc");
    }
    
    public static void deleteErrShortcut(Context context){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// Removes rows with no title, and rows carrying the fixed icon value in the query. It also
    	// removes plugin rows whose pluginType is set and not 'other' but whose deviceMac has no
    	// row with an empty or null pluginType. So a plugin shortcut is kept only while its device
    	// still has its own shortcut row.
    	finalDb.deleteByWhere(ShortCutModel.class, "title is null or (pluginType is not null and pluginType !='' and pluginType!='other' " +
    			"and deviceMac not in (select deviceMac from norvoro_shortcut where pluginType='' or pluginType is null)) or icon=2130838162");
    }
    
    /**
     * Returns the next free orderNo rather than a count: the largest stored orderNo plus one, so
     * stored orders 1, 2 and 5 give 6. Gaps left by deletions are not reused.
     */
    public static int getShortcutCount(Context context){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	String lastSql = "select  orderNo from norvoro_shortcut order by orderNo desc limit 1";
    	
    	DbModel dm = finalDb.findDbModelBySQL(lastSql);
    	
    	if(dm!=null){
    		
    		return dm.getInt("orderNo")+1;
    	}else{
    		
    		// With no DbModel back, numbering starts at 1.
    		return 1;
    	}
    }
    
    public static List<DeviceModel> getNoShortcutDevice(Context context){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	// relatedid holds both device ids and control ids. A device counts as covered whenever a
    	// shortcut row other than a control shortcut points at its id.
    	List<DeviceModel> list = finalDb.findAllByWhere(DeviceModel.class, "id not in (select relatedid from norvoro_shortcut where shortcutType is null or shortcutType not like '%ontrol')");
    	
    	return list;
    }
    
    
    public static List<DbModel> getShortcutWithDevice(Context context){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	// The left join keeps only devices with no shortcut row of any kind pointing at their id,
    	// so unlike getNoShortcutDevice, a control shortcut sharing the id also excludes the
    	// device. Columns carry a_ and b_ prefixes so the DbModel keys from the two tables don't
    	// collide. Every b_ value is null because only unmatched rows pass the filter.
    	String sql="SELECT a.id as a_id,a.isonline as a_isonline,a.port as a_port,a.time as a_time,a.isdirect as a_isdirect,a.flag as a_flag,a.status as a_status,a.name as a_name,a.mac as a_mac,a.password as a_password,a.shortcutexists as a_shortcutexists,a.version as a_version,a.ip as a_ip " +
    			",b.id as b_id,b.isonline as b_isonlie,b.icon as b_icon,b.title as b_title,b.orderNo as b_orderNo,b.shortcutType as b_shortcutType,b.relatedid as b_relatedid " +
    			"FROM norvoro_device a left join norvoro_shortcut b on a.id = b.relatedid where b.id is null";
    	
    	return finalDb.findDbModelListBySQL(sql);
    	
    }
    
    
    /*  插件数据库操作相关方法开始  */
    
    public static ShortCutModel getShortcutModelByMacAndPluginType(Context context,ShortCutModel scm){
    	
    	FinalDb finalDb = FinalDb.create(context, false);

    	// Filters on the passed model's deviceMac and shortcutType, and its pluginType plays no
    	// part. Returns the first matching row or null.
    	List<ShortCutModel> resList = finalDb.findAllByWhere(ShortCutModel.class, "deviceMac = '"+escapeSql(scm.getDeviceMac())+"' and shortcutType = '"+escapeSql(scm.getShortcutType())+"'");
    	
    	return resList.size()>0 ? resList.get(0) : null;
    }
    
    public static ShortCutModel getShortcutModelByMacAndPluginType(Context context,String deviceMac,String shortcutType){
    	
    	FinalDb finalDb = FinalDb.create(context, false);

    	// Same lookup, with the mac and shortcutType passed in directly.
    	List<ShortCutModel> resList = finalDb.findAllByWhere(ShortCutModel.class, "deviceMac = '"+escapeSql(deviceMac)+"' and shortcutType = '"+escapeSql(shortcutType)+"'");
    	
    	return resList.size()>0 ? resList.get(0) : null;
    }
    
    /**
     * For a non-empty pluginType, the old row with the same deviceMac and shortcutType is removed
     * before the insert. That removal deletes only that row, not the device-type row for that
     * mac.
     */
    public static void saveShortcut(Context context,ShortCutModel shortcutModel){
    	// 插件类型的快捷方式：同一设备同类型的旧记录先删除，再插入新记录
    	if(shortcutModel.getPluginType() == null || shortcutModel.getPluginType().equals("")){}else{
	    	// A null or empty pluginType skips this step, so device rows get no duplicate check
	    	// here. The add methods check getShortcutCountByDeviceid first instead.
	    	ShortCutModel scm = getShortcutModelByMacAndPluginType(context, shortcutModel);
	    	if(scm != null){
	    		FinalDb.create(context, false).deleteById(ShortCutModel.class, scm.getId());
	    	}
    	}
    	// The insert uses a fresh FinalDb, and orderNo and the other fields must already be set by
    	// the caller.
    	FinalDb finalDb = FinalDb.create(context, false);

    	finalDb.save(shortcutModel);
    }
    
    /*  插件数据库操作相关方法结束  */
    
    public static ShortCutModel getShortcutByMacAndPluginType(Context context,String deviceMac,String pluginType){
    	
    	FinalDb finalDb = FinalDb.create(context, false);

    	// Matches pluginType, whereas getShortcutModelByMacAndPluginType matches shortcutType.
    	// Returns the first row or null.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "deviceMac = '"+escapeSql(deviceMac)+"' and pluginType = '"+escapeSql(pluginType)+"'");
    	
    	return (list==null || list.size()==0) ? null : list.get(0);
    }
    
    public static ShortCutModel getShortcutByMac(Context context,String deviceMac){
    	
    	FinalDb finalDb = FinalDb.create(context, false);

    	// Only the device-type row for the mac is returned.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "deviceMac = '"+escapeSql(deviceMac)+"' and shortcutType='device'");
    	
    	return (list==null || list.size()==0) ? null : list.get(0);
    }
    
    public static void deleteShortcut(Context context,int id){

    	FinalDb finalDb = FinalDb.create(context, false);
    	// The row is read first because its deviceMac is still needed after the row is gone. A
    	// missing id leaves everything untouched.
    	ShortCutModel scm = finalDb.findById(id, ShortCutModel.class);
    	if(scm != null){
	    	String deviceMac = scm.getDeviceMac();
	    	finalDb.deleteById(ShortCutModel.class, id);
	    	// Removing any row, plugin or device, also removes the device-type rows of the same
	    	// mac, so deleting a plugin shortcut takes the device shortcut with it.
	    	deleteShortcutByDevicemac(context, deviceMac);
    	}
    	
    }
    
    public static void deleteShortcutByDeviceId(Context context,int deviceid){
    	// The id is turned into a mac only to hand it to deleteShortcutByDevicemac, which turns it
    	// back into the id. An unknown device id deletes nothing.
    	DeviceModel dm = DeviceDao.getDeviceById(context, deviceid);
    	if(dm != null){
    		deleteShortcutByDevicemac(context, dm.getMac());
    	}
    }
    
    public static void deleteShortcutByDevicemac(Context context,String mac){
    	DeviceModel model = DeviceDao.getDeviceByMac(context, mac);
    	if(model!=null){
    		FinalDb finalDb = FinalDb.create(context, false);
    		// Deletes only rows of type 'device' tied to this device's id, so plugin and control
    		// rows for the mac stay. An unknown mac is a no-op.
    		finalDb.deleteByWhere(ShortCutModel.class, "shortcutType='device' and relatedid="+model.getId());
    	}
    }
    
    public static List<ShortCutModel> getDeviceAll(Context context){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// No ordering is applied.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "shortcutType='device'");
    	return list;
    }
    
    
    public static ShortCutModel getShortcutModelByPluginMac(Context context,String pluginMac){
    	
    	FinalDb finalDb = FinalDb.create(context, false);

    	// Returns the first row with the given pluginMac, or null.
    	List<ShortCutModel> resList = finalDb.findAllByWhere(ShortCutModel.class, "pluginMac = '"+escapeSql(pluginMac)+"'");
    	
    	return resList.size()>0 ? resList.get(0) : null;
    }
    
    public static boolean isDeviceInShortcut(Context context,String deviceMac){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	// pluginType='' matches only the empty string, and in SQL a null pluginType fails this
    	// test. So a device row stored with a null pluginType reports false here, while
    	// getDeviceShortcut would find it.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "deviceMac = '"+escapeSql(deviceMac)+"' and pluginType=''");
    	
    	return (list==null || list.size()==0) ? false : true;
    }
    
    public static ShortCutModel getDeviceShortcut(Context context,String deviceMac){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	// Accepts a null or empty pluginType, treating both as the device's own row.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "deviceMac = '"+escapeSql(deviceMac)+"' and (pluginType is null or pluginType='')");
    	
    	return (list==null || list.size()==0) ? null : list.get(0);
    }
    
    public static ShortCutModel getDevicesShortcut(Context context,String deviceMac){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	// Keys on shortcutType 'device' rather than pluginType, so it returns the same kind of row
    	// as getShortcutByMac.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "deviceMac = '"+escapeSql(deviceMac)+"' and shortcutType='device'");
    	
    	return (list==null || list.size()==0) ? null : list.get(0);
    }
    
    public static void deleteShortcutByControlId(Context context,int controlId){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// Uses the same '%ontrol' match as getShortCutModelByControlId, but deletes every matching
    	// row.
    	finalDb.deleteByWhere(ShortCutModel.class, "shortcutType like '%ontrol' and relatedid="+controlId);
    }
    
    public static void deleteShortcutByPluginMac(Context context,String pluginMac){
    	FinalDb finalDb = FinalDb.create(context, false);
    	finalDb.deleteByWhere(ShortCutModel.class, " pluginMac='"+escapeSql(pluginMac)+"'");
    }
    
    public static void deleteShortcutByMacAndPluginType(Context context,String deviceMac,String pluginType){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// Matches pluginType, unlike deleteShortcutByPluginName, and all matching rows are
    	// removed.
    	finalDb.deleteByWhere(ShortCutModel.class, " pluginType='"+escapeSql(pluginType)+"' and deviceMac = '"+escapeSql(deviceMac)+"'");
    }
    
    public static void deleteShortcutByPluginName(Context context,String deviceMac,String pluginName){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// pluginName is compared against shortcutType.
    	finalDb.deleteByWhere(ShortCutModel.class, " deviceMac='"+escapeSql(deviceMac)+"' and shortcutType='"+escapeSql(pluginName)+"'");
    }
    
    public static void deleteShortCutPluginAll(Context context,String deviceMac){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// Only the five listed module shortcutTypes are removed, so device, control and other
    	// plugin rows for the mac remain.
    	finalDb.deleteByWhere(ShortCutModel.class, " deviceMac='"+escapeSql(deviceMac)+"' and shortcutType in('rf_module','rt_module','ir_module','tp_module','vd_module')");
    }
    
    public static void updateShortcut(Context context,ShortCutModel scm){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// FinalDb.update writes the model back keyed on its id, so scm should come from a lookup
    	// rather than be built fresh.
    	finalDb.update(scm);
    }
    
    public static void updateDeviceStateByMac(Context context,ShortCutModel scm){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	finalDb.findDbModelListBySQL("select ");
    	
    }
    
    public static void addShortcutByDeviceid(Context context,int deviceid){
    	
    	// Adds a row only when no device-type row exists for the id, keeping one device shortcut
    	// per device.
    	if(getShortcutCountByDeviceid(context,deviceid)==0){
    		
    		FinalDb finalDb = FinalDb.create(context, false);
	    	// deviceid must name an existing device, because dm is used without a null check.
	    	DeviceModel dm = finalDb.findById(deviceid, DeviceModel.class);
	    	
	    	ShortCutModel scm = new ShortCutModel();
	    	scm.setRelatedid(dm.getId());
	    	scm.setIsOn(dm.getStatus());
	    	scm.setIsOnline(dm.getIsOnline());
	    	scm.setShortcutType("device");
	    	scm.setDeviceMac(dm.getMac());
	    	scm.setDeviceTitle(dm.getName());
	    	// The icon follows the version: 1 and 2 get their own drawables, and any other value,
	    	// 0 included, falls to the generation-3 icon.
	    	if(dm.getVersion() == 1){
	    		scm.setIcon(R.drawable.home_plug_online_icon);
	    	}else if(dm.getVersion() == 2){
	    		scm.setIcon(R.drawable.home_plug_generation2_icon);
	    	}else{
	    		scm.setIcon(R.drawable.home_plug_generation3_icon);
	    	}
	    	// getShortcutCount yields the largest orderNo plus one, so the new shortcut sorts
	    	// last.
	    	int orderNo = getShortcutCount(context);
	    	scm.setOrderNo(orderNo);
	    	scm.setTitle(dm.getName());
	    	saveShortcut(context, scm);
    	}
    }
    
    public static void addShortcutByDeviceMac(Context context,String mac){
    	// Unlike addShortcutByDeviceid, an unknown mac is tolerated and simply adds nothing.
    	DeviceModel dm = DeviceDao.getDeviceByMac(context, mac);

    	if(dm != null){
	    	if(getShortcutCountByDeviceid(context,dm.getId())==0){
	    		
		    	ShortCutModel scm = new ShortCutModel();
		    	scm.setRelatedid(dm.getId());
		    	scm.setIsOn(dm.getStatus());
		    	scm.setIsOnline(dm.getIsOnline());
		    	scm.setShortcutType("device");
		    	scm.setDeviceMac(mac);
		    	if(dm.getVersion() == 1){
		    		scm.setIcon(R.drawable.home_plug_online_icon);
		    	}else if(dm.getVersion() == 2){
		    		scm.setIcon(R.drawable.home_plug_generation2_icon);
		    	}else{
		    		scm.setIcon(R.drawable.home_plug_generation3_icon);
		    	}
		    	int orderNo = getShortcutCount(context);
		    	scm.setOrderNo(orderNo);
		    	scm.setTitle(dm.getName());
		    	saveShortcut(context, scm);
	    	}
    	}
    }
    
    //按 deviceMac 删除插件
    public static void deletePluginByDeviceMac(Context context,String deviceMac){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// pluginType!='' is not true for a null pluginType. So rows with a null or empty
    	// pluginType survive, including the device's own row.
    	finalDb.deleteByWhere(ShortCutModel.class, "deviceMac = '"+escapeSql(deviceMac)+"' and pluginType!=''");
    }
    
    public static void updateShortcutByDeviceMac(Context context,String mac,String deviceState,int isOnline){
    	DeviceModel dm = DeviceDao.getDeviceByMac(context, mac);
    	if(dm != null){
	    	// Creates the device row when none exists. That new row takes isOnline from the stored
	    	// device, and deviceState is used only in the update branch.
	    	if(getShortcutCountByDeviceid(context,dm.getId())==0){
	    		ShortCutModel scm = new ShortCutModel();
		    	scm.setRelatedid(dm.getId());
		    	// An isOnline of 0 forces isOn to 'closed', and otherwise the device's stored
		    	// status is copied.
		    	if(isOnline == 0){
		    		scm.setIsOn("closed");
		    	}else{
		    		scm.setIsOn(dm.getStatus());
		    	}
		    	scm.setDeviceMac(mac);
		    	scm.setIsOnline(dm.getIsOnline());
		    	scm.setShortcutType("device");
		    	if(dm.getVersion() == 1){
		    		scm.setIcon(R.drawable.home_plug_online_icon);
		    	}else if(dm.getVersion() == 2){
		    		scm.setIcon(R.drawable.home_plug_generation2_icon);
		    	}else{
		    		scm.setIcon(R.drawable.home_plug_generation3_icon);
		    	}
		    	int orderNo = getShortcutCount(context);
		    	scm.setOrderNo(orderNo);
		    	scm.setTitle(dm.getName());
		    	saveShortcut(context, scm);
	    	}else{
	    		
	    		// scm is non-null here because the count above was positive. Only isOn and
	    		// isOnline change, taken from the arguments as given.
	    		ShortCutModel scm = getShortcutByDeviceid(context,dm.getId());
	    		scm.setIsOn(deviceState);
	    		scm.setIsOnline(isOnline);
	    		updateShortcut(context, scm);
	    	}
    	}
    	
    }
    
    
    public static int getShortcutCountByDeviceid(Context context,int deviceid){
    	FinalDb finalDb = FinalDb.create(context, false);
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "relatedid="+deviceid+" and shortcutType = 'device'");
    	// Counts the device-type rows for the id, and callers compare the result with 0 to choose
    	// between insert and update.
    	return list.size();
    }
    
    public static ShortCutModel getShortcutByDeviceid(Context context,int deviceid){
    	
    	FinalDb finalDb = FinalDb.create(context, false);
    	
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "relatedid="+deviceid+" and shortcutType = 'device'");
    	
    	// Returns the first device row for the id, or null.
    	return (list==null || list.size()==0) ? null : list.get(0);
    }
    
    
    public static List<ShortCutModel> getShortDeviceList(Context context){
    	FinalDb finalDb = FinalDb.create(context, false);
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "shortcutType = 'device'");
    	return list;
    }


    public static List<ShortCutModel> getShortDeviceList(Context context,int isOnline){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// The ORDER BY is placed inside the where string, so results come back sorted by orderNo.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "shortcutType = 'device' and isOnline=1 ORDER BY orderNo asc");
    	return list;
    }


    public static List<ShortCutModel> getShortDeviceList(Context context,int isOnline,String pluginType){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// Filters by pluginType alone, so any shortcutType carrying that pluginType is returned.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "pluginType = '"+escapeSql(pluginType)+"' and isOnline=1");
    	return list;
    }
    
    public static List<ShortCutModel> getShortRemoteControlList(Context context){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// A substring match: any shortcutType containing RemoteControl is included.
    	List<ShortCutModel> list = finalDb.findAllByWhere(ShortCutModel.class, "shortcutType like '%RemoteControl%'");
    	return list;
    }
    
    public static List<String> getShortList(Context context,String mac){
    	FinalDb finalDb = FinalDb.create(context, false);
    	List<String> list = new ArrayList<String>();
    	// Returns just the module type names present for the mac; rows rf_module and ir_module
    	// give a list of those two strings, in query order.
    	List<ShortCutModel> shortList = finalDb.findAllByWhere(ShortCutModel.class, "shortcutType in('rf_module','rt_module','ir_module','tp_module','vd_module') and deviceMac='"+escapeSql(mac)+"'");
        for(ShortCutModel shortCutModel:shortList){
        	list.add(shortCutModel.getShortcutType());
        }
    	return list;    
    }

    
    public static List<ShortCutModel> getDevicetitleByDevicemac(Context context,String mac){
    	FinalDb finalDb = FinalDb.create(context, false);
    	// Returns every row for the mac, whatever its type.
    	return finalDb.findAllByWhere(ShortCutModel.class, "deviceMac='"+escapeSql(mac)+"'");
    }
    
    public static List<ShortCutModel> getRemoteListByDevicemac(Context context,String mac){
    	FinalDb finalDb = FinalDb.create(context);
    	
    	List<RemoteControlModel> rList = finalDb.findAllByWhere(RemoteControlModel.class, "mac='"+escapeSql(mac)+"'");
    	
    	// Builds a comma-joined id list for the IN clause: ids 3 and 7 give "3,7," and the
    	// trailing comma is cut to "3,7". With no remote controls for the mac, idx stays empty.
    	String idx = "";
    	if(rList!=null && rList.size() > 0){
    		for(RemoteControlModel rModel : rList){
    			idx = idx+rModel.getId()+",";
    		}
    		idx = idx.substring(0,idx.length()-1);
    	}
    	
    	// The relatedid of a remote-control row holds a RemoteControlModel id, and that is what
    	// ties the row to the mac.
    	return finalDb.findAllByWhere(ShortCutModel.class, "shortcutType like '%RemoteControl%' and relatedid in("+idx+")");
    }
    
    
	public static void showRemoteControl(Context context, String idx){
		// idx must be non-null and end with one separator, which substring drops, so "3,7,"
		// becomes "3,7". An empty idx changes nothing.
		if(!idx.equals("")){
			String s = idx.substring(0,idx.length()-1);
			
	    	FinalDb finalDb = FinalDb.create(context);
	    	// The raw statement names norvoro_shortcut directly, so the table check for
	    	// ShortCutModel runs before it.
	    	finalDb.checkTableExist(ShortCutModel.class);
	    	finalDb.exeSql("update norvoro_shortcut set isOn='on' where shortcutType like '%RemoteControl%' and relatedid in("+s+")");
		}
    }
    
    public static void hideRemoteControl(Context context, String idx){
    	// The mirror of showRemoteControl, setting isOn to 'off', with the same trailing-separator
    	// rule for idx.
    	if(!idx.equals("")){
			String s = idx.substring(0,idx.length()-1);
	    	FinalDb finalDb = FinalDb.create(context);
	    	finalDb.checkTableExist(ShortCutModel.class);
	    	finalDb.exeSql("update norvoro_shortcut set isOn='off' where shortcutType like '%RemoteControl%' and relatedid in("+s+")");
    	}
    }
    
    public static void hideRemoteControlAll(Context context){ 
    	FinalDb finalDb = FinalDb.create(context);
    	finalDb.checkTableExist(ShortCutModel.class);
    	// Turns off every remote-control row, with no id filter.
    	finalDb.exeSql("update norvoro_shortcut set isOn='off' where shortcutType like '%RemoteControl%'");
    }
    
    private static String escapeSql(String value){
    	// String.valueOf turns null into the text null, so a null argument is compared against
    	// that literal. Doubling quotes keeps the value inside its SQL literal, so a'b becomes
    	// a''b.
    	return String.valueOf(value).replace("'", "''");
    }
    
}
