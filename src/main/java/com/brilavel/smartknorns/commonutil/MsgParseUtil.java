/*
 * Parses pushed status messages whose fields are separated by "%" and writes the results into the
 * local device, plugin, shortcut and remote-control tables through the DAOs. dealDeviceData
 * applies a single device update keyed by the MAC in field 1. dealFriendsData reads a device list
 * in field 3: it first runs dealFriendsData2 to sync device rows, plugin rows and remote-control
 * visibility, then reconciles shortcut rows per plugin and per fox node, and finally broadcasts a
 * refresh. getDevcieVerisonInfo turns a version message into a map of version strings and
 * show/update flags, and the class keeps no state beyond the database.
 */
package com.brilavel.smartknorns.commonutil;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.brilavel.smartknorns.database.dao.DeviceDao;
import com.brilavel.smartknorns.database.dao.DeviceNodeDao;
import com.brilavel.smartknorns.database.dao.DevicePluginDao;
import com.brilavel.smartknorns.database.dao.LabelDeviceOrderDao;
import com.brilavel.smartknorns.database.dao.RemoteControlDao;
import com.brilavel.smartknorns.database.dao.ShortcutDao;
import com.brilavel.smartknorns.database.model.DeviceModel;
import com.brilavel.smartknorns.database.model.DeviceNodeModel;
import com.brilavel.smartknorns.database.model.DevicePluginModel;
import com.brilavel.smartknorns.database.model.LabelDeviceOrderModel;
import com.brilavel.smartknorns.database.model.RemoteControlModel;
import com.brilavel.smartknorns.database.model.ShortCutModel;
import com.brilavel.smartplugcronus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so callers need no instance.
 */
public class MsgParseUtil {
	/**
	 * @Description: 处理设备数据包
	 * @param context
	 * @param msgBody
	 * @return void
	 */
	public static void dealDeviceData( Context context, String msgBody ) {
		// Field 1 is the device MAC and field 3 is the new state, so fewer than four fields leaves
		// nothing to apply and the message is ignored.
		String[] array = msgBody.split( "%" );
		if ( array.length < 4 )
			return;
		DeviceModel deviceModel = DeviceDao.getDeviceByMac( context, array[1] );

		// Messages for MACs with no local device row are dropped without creating one.
		if ( deviceModel == null )
			return;

		// A device of version 72 is only marked online, both in its row and in its shortcut,
		// whatever field 3 says.
		if ( deviceModel.getVersion() == 72 ) {
			deviceModel.setIsOnline( 1 );
			DeviceDao.updateDevice( context, deviceModel );

			ShortCutModel shortCutModel = ShortcutDao.getShortcutByDeviceid( context, deviceModel.getId() );
			if ( shortCutModel != null ) {
				shortCutModel.setIsOnline( 1 );
				ShortcutDao.updateShortcut( context, shortCutModel );
			}
			return;
		}
		String r = array[3];

		// "offline" clears the online flag and keeps the last stored status; any other value,
		// "open" included, sets online and becomes the stored status.
		if ( r.equals( "offline" ) ) {
			deviceModel.setIsOnline( 0 );
		} else {
			if ( r.equals( "open" ) ) {
				deviceModel.setIsOnline( 1 );
				deviceModel.setStatus( r );
			} else {
				deviceModel.setIsOnline( 1 );
				deviceModel.setStatus( r );
			}
		}
		DeviceDao.updateDevice( context, deviceModel );

		// The shortcut for this device copies the device's online flag so both tables agree.
		ShortCutModel shortCutModel = ShortcutDao.getShortcutByDeviceid( context, deviceModel.getId() );
		if ( shortCutModel != null ) {
			shortCutModel.setIsOnline( deviceModel.getIsOnline() );
			ShortcutDao.updateShortcut( context, shortCutModel );
		}
	}

	/**
	 * @Description: 处理朋友账户秀爱家的设备数据
	 * @param context
	 * @param nmmMsgBody
	 * @return void
	 */
	public static void dealFriendsData( Context context, String nmmMsgBody ) {
		LogUtil.logMsg( context, "checkFriends====" + nmmMsgBody );

		// dealFriendsData2 runs first and any exception it throws is printed and swallowed, so the
		// shortcut pass below still runs on the same message.
		try {
			// 处理智能插座或遥控器狐狸在遥控器中是否展示
			dealFriendsData2( context, nmmMsgBody );
		}
		catch ( Exception e ) {
			e.printStackTrace();
		}

		// 处理遥控器狐狸设备的状态信息
		String[] array = nmmMsgBody.split( "%" );
		if ( array.length < 4 ) {
			return;
		}
		String[] deviceStrList = array[3].split( "#" );
		Map< String, String > devices = new HashMap< String, String >();
		Map< String, List< String > > devicePlugMaps = new HashMap< String, List< String > >();
		// 处理设备&状态&分享标识&插件信息

		for ( String element : deviceStrList ) {
			// Empty entries, such as the one after a trailing "#", are skipped.
			if ( element.trim().equals( "" ) ) {
				continue;
			}
			// Example: "AA&online&1&ir_module&rf_module" gives devices{AA=online} and plug list
			// [ir_module, rf_module]; "BB&offline&0" gives an empty plug list. Each MAC in devices
			// also gets a plug list entry, so the lookup below is never missing.
			String[] device = element.split( "&" );
			devices.put( device[0], device[1] );
			List< String > list = new ArrayList< String >();
			if ( device.length > 3 ) {
				for ( int i = 3; i < device.length; i++ ) {
					if ( !device[i].equals( "" ) ) {
						list.add( device[i] );
					}
				}
			}

			devicePlugMaps.put( device[0], list );
		}
		List< ShortCutModel > list = ShortcutDao.getShortDeviceList( context );
		for ( ShortCutModel model : list ) {
			// Shortcuts with the door icon are forced online and skip all plugin handling.
			if ( model.getIcon() == R.drawable.home_door ) {
				model.setIsOnline( 1 );
				ShortcutDao.updateShortcut( context, model );
				continue;
			}

			if ( devices.containsKey( model.getDeviceMac() ) ) {
				String state = devices.get( model.getDeviceMac() ).toString();
				List< String > plugList = devicePlugMaps.get( model.getDeviceMac() );
				// offPlugLists holds the known plugin names absent from the message, e.g.
				// [ir_module, rf_module] yields [rt_module, tp_module, vd_module, yg_module,
				// nl_module].
				List< String > offPlugLists = getOffList( plugList );
				List< String > originalPlugList = DevicePluginDao.getPlugList( context, model.getDeviceMac() );
				List< String > shortPlugList = ShortcutDao.getShortList( context, model.getDeviceMac() );

				// 判断该狐狸设备的插件是否有改变
				if ( isChange( plugList, originalPlugList ) ) {
					DevicePluginDao.deleteAllByMac( context, model.getDeviceMac() );
					for ( String plugmac : plugList ) {
						DevicePluginModel pm = new DevicePluginModel();
						pm.setMac( model.getDeviceMac() );
						pm.setPluginName( plugmac );
						DevicePluginDao.saveDevicePlug( context, pm );
					}
				}
				if ( model.getIcon() != R.drawable.home_fox ) { // 设备处理根据设备当前状态返回推送处理
					// For non-fox devices each reported plugin either gets a new shortcut, when
					// none exists for it, or has its existing shortcut set online.
					for ( String plugmac : plugList ) {
						// 如果没有，则代表要新加入插件数据
						if ( !shortPlugList.contains( plugmac ) ) {
							DeviceModel deviceModel = DeviceDao.getDeviceByMac( context, model.getDeviceMac() );
							// No shortcut is created when the device row is missing or the device
							// is version 51.
							if ( deviceModel == null ) {
								continue;
							} else if ( deviceModel.getVersion() == 51 ) {
								continue;
							}

							ShortCutModel sModel = new ShortCutModel();

							// The order number is the current shortcut count, which places the new
							// shortcut after the existing ones.
							int count1 = ShortcutDao.getShortcutCount( context );
							sModel.setOrderNo( count1 );
							sModel.setIsOn( "closed" );
							sModel.setIsOnline( 1 );
							sModel.setRelatedid( 0 );
							// shortcutType keeps the full plugin name while pluginType gets only
							// its prefix; a name with none of the prefixes below gets no title or
							// icon.
							sModel.setShortcutType( plugmac );
							sModel.setPluginMac( "" );

							sModel.setDeviceMac( model.getDeviceMac() );

							if ( plugmac.startsWith( "rt_" ) ) {
								sModel.setTitle( context.getString( R.string.rt_module ) );
								sModel.setIcon( R.drawable.home_human_icon );
								sModel.setPluginType( "rt_" );
							} else if ( plugmac.startsWith( "ir_" ) ) {
								sModel.setTitle( context.getString( R.string.ir_module ) );
								sModel.setIcon( R.drawable.home_remotecontrol_icon );
								sModel.setPluginType( "ir_" );
							} else if ( plugmac.startsWith( "rf_" ) ) {
								sModel.setTitle( context.getString( R.string.rf_module ) );
								sModel.setIcon( R.drawable.home_rfid_icon );
								sModel.setPluginType( "rf_" );
							} else if ( plugmac.startsWith( "tp_" ) ) {
								sModel.setTitle( context.getResources().getString( R.string.tp_module ) );
								sModel.setIcon( R.drawable.home_env_icon );
								sModel.setPluginType( "tp_" );
							} else if ( plugmac.startsWith( "vd_" ) ) {
								sModel.setTitle( context.getResources().getString( R.string.vd_module ) );
								sModel.setIcon( R.drawable.vd_module );
								sModel.setPluginType( "vd_" );
							} else if ( plugmac.startsWith( "yg_" ) ) {
								sModel.setTitle( context.getResources().getString( R.string.yg_module ) );
								sModel.setIcon( R.drawable.home_yangan_icon );
								sModel.setPluginType( "yg_" );
							}

							sModel.setDeviceTitle( model.getTitle() );
							LogUtil.logMsg( context, "checkFriends12121212====" + sModel.getDeviceTitle() + "===="
									+ sModel.getDeviceMac() + "====" + sModel.getShortcutType() );
							// 采用两张表处理快捷方式展示顺序
							ShortcutDao.saveShortcut( context, sModel );
							// The label key is built from the parent device shortcut, not the new
							// one, as mac #shortcutType #pluginType #pluginMac #relatedid with a
							// trailing space; a matching label is applied to the new shortcut.
							LabelDeviceOrderModel ldom = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac( context,
									model.getDeviceMac() + " #" + model.getShortcutType() + " #"
											+ model.getPluginType() + " #" + model.getPluginMac() + " #"
											+ model.getRelatedid() + " " );
							if ( ldom != null ) {
								DataUtil.saveAddShortCutlabel( context, ldom.getLabel_saveTime(), sModel );
							}

						} else {
							ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType( context,
									model.getDeviceMac(), plugmac );
							if ( shortCutModel != null ) {
								shortCutModel.setIsOnline( 1 );
								ShortcutDao.updateShortcut( context, shortCutModel );
								LabelDeviceOrderModel ldom = LabelDeviceOrderDao.getLabelDeviceOrderByLabelMac(
										context, model.getDeviceMac() + " #" + model.getShortcutType() + " #"
												+ model.getPluginType() + " #" + model.getPluginMac() + " #"
												+ model.getRelatedid() + " " );
								if ( ldom != null ) {
									DataUtil.saveAddShortCutlabel( context, ldom.getLabel_saveTime(), shortCutModel );
								}
							}
						}
					}
					// Plugins not reported this time have their existing shortcuts marked offline;
					// shortcuts that were never created are left alone.
					for ( String plugmac : offPlugLists ) {
						if ( shortPlugList.contains( plugmac ) ) {
							ShortCutModel shortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType( context,
									model.getDeviceMac(), plugmac );
							if ( shortCutModel != null ) {
								shortCutModel.setIsOnline( 0 );
								ShortcutDao.updateShortcut( context, shortCutModel );
							}
						}
					}
				}

				// 处理狐狸设备推送显示的数据
				if ( model.getIcon() == R.drawable.home_fox ) {
					// 读取狐狸设备是否已经在遥控器中显示（结果未使用）
					context.getSharedPreferences( "foxShortcut", Context.MODE_PRIVATE ).getBoolean( model.getDeviceMac(), false );

					// Fox plugins are reconciled only when both the stored shortcut state and the
					// reported state are neither offline nor noauth; otherwise the else branch
					// marks everything under this MAC offline.
					if ( !"offline".equals( model.getIsOn() ) && !"noauth".equals( model.getIsOn() )
							&& !"offline".equals( state ) ) {
						String foxmac = model.getDeviceMac();
						DeviceModel foxDevice = DeviceDao.getDeviceByMac( context, foxmac );
						String status = foxDevice.getStatus();
						if ( status == null ) {
							// A null stored status returns from the whole method, so later
							// shortcuts and the refresh broadcast are not processed for this
							// message.
							return;
						}

						List< String > foxList = devicePlugMaps.get( foxmac );
						// The stored fox status is "#"-separated; index 0 is skipped by the node
						// loop below and each later entry is read as type&longAddress&...&status.
						String[] nodeList = status.split( "#" );

						boolean isNlExist = false;
						boolean isIrExist = false;

						boolean isRfExist = false;

						for ( int n = 0; n < foxList.size(); n++ ) {
							// 遍历插件列表，将列表中相对应的插件设备信息到快捷方式表中
							ShortCutModel foxShortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType( context,
									foxmac, foxList.get( n ) );
							DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress( context,
									foxmac, foxList.get( n ) );

							// A plugin is handled only when a node row exists whose long address
							// equals the plugin name for this fox.
							if ( deviceNodeModel == null ) {
								continue;
							}

							// ir and rf modules either get a fox shortcut created or their
							// existing one set online, and the matching remote-control record is
							// made visible; the exist flags record which modules were seen.
							if ( "rf_module".equals( foxList.get( n ) ) ) {
								if ( foxShortCutModel == null ) {
									ShortcutDao.saveShortcutForFox( context, deviceNodeModel, R.drawable.home_rfid_icon,
											"fox_rf_", "rf_module" );
								} else {
									foxShortCutModel.setIsOnline( 1 );
									ShortcutDao.updateShortcut( context, foxShortCutModel );
								}
								// 在remoteControl表中更新该设备该模块的显示状态
								ShortcutDao.updateRemoteControlShortCutStatus( context, foxmac, "rf_module", 1 );

								isRfExist = true;

							} else if ( "ir_module".equals( foxList.get( n ) ) ) {
								if ( foxShortCutModel == null ) {
									ShortcutDao.saveShortcutForFox( context, deviceNodeModel,
											R.drawable.home_remotecontrol_icon, "fox_ir_", "ir_module" );
								} else {
									foxShortCutModel.setIsOnline( 1 );
									ShortcutDao.updateShortcut( context, foxShortCutModel );
								}

								ShortcutDao.updateRemoteControlShortCutStatus( context, foxmac, "ir_module", 1 );

								isIrExist = true;
							} else if ( "nl_module".equals( foxList.get( n ) ) ) {
								// The night-light module is looked up by shortcutType instead,
								// with the MAC escaped for the SQL clause; the first match is set
								// online, or a new shortcut is built from the device row.
								List< ShortCutModel > nlShortCutModels = ShortcutDao.getShortcutByWhere( context,
										"deviceMac=" + DatabaseUtils.sqlEscapeString( foxmac )
												+ " and shortcutType='fox_nl_module'" );

								if ( nlShortCutModels != null && nlShortCutModels.size() > 0 ) {
									ShortCutModel nlShortCutModel = nlShortCutModels.get( 0 );
									nlShortCutModel.setIsOnline( 1 );
									ShortcutDao.updateShortcut( context, nlShortCutModel );
								} else {
									DeviceModel deviceModel = DeviceDao.getDeviceByMac( context, foxmac );
									ShortCutModel data = new ShortCutModel();
									data.setDeviceMac( foxmac );
									data.setIcon( R.drawable.home_fox_light );
									data.setIsOn( "online" );
									data.setIsOnline( 1 );
									data.setOrderNo( ShortcutDao.getShortcutCount( context ) );
									data.setPluginMac( "nl_module" );
									data.setPluginType( "fox_nl_" );
									data.setShortcutType( "fox_nl_module" );
									data.setDeviceTitle( deviceModel.getName() );
									data.setTitle( context.getResources().getString( R.string.sensor_light_1264 ) );
									data.setRelatedid( deviceModel.getId() );
									ShortcutDao.saveShortcutForFox( context, data );// 添加到shortcut表
								}
								isNlExist = true;
							}
						}

						// 如果狐狸中没有此模块插件，则设置在快捷方式中不显示，但是不能删除
						if ( !isNlExist ) {
							List< ShortCutModel > nlShortCutModels = ShortcutDao.getShortcutByWhere( context,
									"deviceMac=" + DatabaseUtils.sqlEscapeString( foxmac )
											+ " and shortcutType='fox_nl_module'" );
							if ( nlShortCutModels != null && nlShortCutModels.size() > 0 ) {
								ShortCutModel nlShortCutModel = nlShortCutModels.get( 0 );
								nlShortCutModel.setIsOn( "offline" );
								nlShortCutModel.setIsOnline( 0 );
								ShortcutDao.updateShortcut( context, nlShortCutModel );
							}
						}

						// ir and rf modules missing from this report get their shortcut set
						// offline and their remote-control record hidden.
						if ( !isIrExist ) {
							ShortCutModel foxShortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType( context,
									foxmac, "ir_module" );

							if ( foxShortCutModel != null ) {
								foxShortCutModel.setIsOnline( 0 );
								ShortcutDao.updateShortcut( context, foxShortCutModel );
							}

							ShortcutDao.updateRemoteControlShortCutStatus( context, foxmac, "ir_module", 0 );
						}
						if ( !isRfExist ) {
							ShortCutModel foxShortCutModel = ShortcutDao.getShortcutModelByMacAndPluginType( context,
									foxmac, "rf_module" );
							if ( foxShortCutModel != null ) {
								foxShortCutModel.setIsOnline( 0 );
								ShortcutDao.updateShortcut( context, foxShortCutModel );
							}
							ShortcutDao.updateRemoteControlShortCutStatus( context, foxmac, "rf_module", 0 );
						}

						// 将狐狸节点的信息在快捷方式中更新
						for ( int i = 1; i < nodeList.length; i++ ) {
							String[] node = nodeList[i].split( "&" );
							String nodetype = node[0];
							String nodeLongAddress = node[1];
							String nodeStatus = node[3];

							DeviceNodeModel deviceNodeModel = DeviceNodeDao.findDeviceNodeByLongAddress( context,
									foxmac, nodeLongAddress );

							if ( deviceNodeModel == null ) {
								continue;
							}

							deviceNodeModel.setState( nodeStatus );

							ShortCutModel foxShortCutModel = ShortcutDao.getShortcutModelByPluginMac( context,
									deviceNodeModel.getNodeLongAdress() );
							
							// Only nodes flagged for the shortcut list get a shortcut; an existing
							// one is online unless the status is "offline", and its on-state takes
							// the raw status string.
							if(deviceNodeModel.isShowInShortcut()){
								if ( foxShortCutModel == null ) {
									ShortcutDao.saveShortcutForFoxNodes( context, deviceNodeModel, nodetype );
								} else {
									// 如果状态改变
									if ( "offline".equals( nodeStatus ) ) {
										foxShortCutModel.setIsOnline( 0 );
									} else {
										foxShortCutModel.setIsOnline( 1 );
									}
									foxShortCutModel.setIsOn( nodeStatus );
									ShortcutDao.updateShortcut( context, foxShortCutModel );
								}
							}
							

						}

					} else {
						// 更新设备信息
						List< ShortCutModel > list2 = ShortcutDao.getDevicetitleByDevicemac( context,
								model.getDeviceMac() );
						// Fox offline or unauthorised: every shortcut with this MAC goes offline
						// and both remote-control module records are hidden.
						for ( int j = 0; j < list2.size(); j++ ) {
							ShortCutModel shortCutModel2 = list2.get( j );
							shortCutModel2.setIsOnline( 0 );
							shortCutModel2.setIsOn( "offline" );

							ShortcutDao.updateShortcut( context, shortCutModel2 );
						}

						ShortcutDao.updateRemoteControlShortCutStatus( context, model.getDeviceMac(), "ir_module", 0 );
						ShortcutDao.updateRemoteControlShortCutStatus( context, model.getDeviceMac(), "rf_module", 0 );
					}
				}
				// After plugin handling, the device's own shortcut takes its online flag from the
				// reported state.
				if ( state.equals( "offline" ) ) {
					model.setIsOnline( 0 );
				} else {
					model.setIsOnline( 1 );
				}
				ShortcutDao.updateShortcut( context, model );
			}
		}
		// Listeners on this action receive "refreshPlug" once the shortcut table has been updated.
		Intent intent1 = new Intent();
		intent1.putExtra( "msgBody", "refreshPlug" );
		intent1.setAction( "norvoro.basebroadcast" );
		context.sendBroadcast( intent1 );
	}

	private static void dealFriendsData2( Context context, String nmmMsgBody ) {
		String[] array = nmmMsgBody.split( "%" );
		if ( array.length < 4 ) {
			return;
		}
		String[] deviceStrList = array[3].split( "#" );
		Map< String, String > devices = new HashMap< String, String >();
		// Keyed by MAC like devices; field 2 of each entry is the share flag, so every non-empty
		// entry needs at least three "&" fields.
		Map< String, String > shareFlags = new HashMap< String, String >();

		// Loaded once and reused both for the port matches below and for step two.
		List< RemoteControlModel > deviceList = RemoteControlDao.getAll( context );

		// Collects remote-control ids as a comma-terminated list such as "5,9,", handed to
		// showRemoteControl at the end.
		String deviceIds = "";
		// 处理设备&状态&分享标识&插件信息
		for ( String element : deviceStrList ) {
			if ( element.trim().equals( "" ) )
				continue;

			String[] device = element.split( "&" );
			devices.put( device[0], device[1] );
			shareFlags.put( device[0], device[2] );

			// 将新获取的插件数据更新到数据库中
			if ( device.length > 3 ) {
				for ( int i = 3; i < device.length; i++ ) {
					if ( !device[i].equals( "" ) ) {
						List< DevicePluginModel > list = DevicePluginDao.getDeviceByMacAndPlugName( context,
								device[0], device[i] );
						// A plugin row is written only when the lookup returns an empty list; a
						// null result writes nothing.
						if ( list != null && list.size() == 0 ) {
							DevicePluginModel dpm = new DevicePluginModel();
							dpm.setMac( device[0] );
							dpm.setPluginName( device[i] );
							DevicePluginDao.updateDevicePlug( context, dpm );
						}

						// 如果插座下添加了ir模块或rf模块，则获取在shortcut表中被关闭的遥控器狐狸；
						if ( device[i].equals( "ir_module" ) || device[i].equals( "rf_module" ) ) {
							// An rf_module matches remote-control records on port 3035 and an
							// ir_module on port 3031, in both cases only for this MAC.
							int port = device[i].equals( "rf_module" ) ? 3035 : 3031;
							for ( RemoteControlModel m : deviceList ) {
								if ( m.getMac().equals( device[0] ) && m.getPort() == port ) {
									deviceIds += m.getId() + ",";
								}
							}
						}
					}
				}
			}
		}

		List< DeviceModel > list = DeviceDao.getAllDevice( context );
		for ( DeviceModel model : list ) {
			// 第一步：处理设备在线状态
			// 1.修改设备表的数据
			int version = model.getVersion();
			// Devices of versions outside this list are not touched by the status sync.
			if ( version != 2 && version != 3 && version != 4 && version != 5 && version != 6 && version != 7
					&& version != 8 && version != 50 && version != 51 && version != 60 && version != 55
					&& version != 65 )
				continue;

			String shareFlag = null;
			// Devices absent from the message keep their stored online flag, status and share flag
			// but are still written back, and their shortcut is re-synced from those values.
			if ( devices.containsKey( model.getMac() ) ) {
				String state = devices.get( model.getMac() ).toString();
				shareFlag = shareFlags.get( model.getMac() ).toString();

				// As in dealDeviceData, "offline" clears online and keeps the old status; any
				// other state sets online and is stored as status.
				if ( state.equals( "offline" ) ) {
					model.setIsOnline( 0 );
				} else {
					model.setIsOnline( 1 );
					model.setStatus( state );
				}
				model.setShareFlag( shareFlag );
			}
			DeviceDao.updateDevice( context, model );

			// 2.修改快捷方式表的数据
			ShortCutModel shortCutModel = ShortcutDao.getShortcutByDeviceid( context, model.getId() );
			if ( shortCutModel != null ) {
				shortCutModel.setIsOnline( model.getIsOnline() );
				// The shortcut's on-state takes the raw reported state only when the device
				// appears in the message.
				if ( devices.containsKey( model.getMac() ) ) {
					shortCutModel.setIsOn( devices.get( model.getMac() ).toString() );
				}
				ShortcutDao.updateShortcut( context, shortCutModel );
			}
		}

		// 第二步：处理在快捷方式中被主动添加的在线遥控器狐狸设备
		List< ShortCutModel > shortCutModelList = ShortcutDao.getDeviceAll( context );
		// 遥控器狐狸是版本为4的设备
		List< DeviceModel > fdList = DeviceDao.getDeviceByVersion( context, 4 );
		// 采用双重foreach循环，取出fdList和shortCutModelList所含有相同MAC地址的设备
		for ( RemoteControlModel r : deviceList ) {
			boolean mac1 = false;
			boolean mac2 = false;
			for ( ShortCutModel sm : shortCutModelList ) {
				if ( sm.getDeviceMac().equals( r.getMac() ) ) {
					mac1 = true;
					break;
				}
			}
			for ( DeviceModel dm : fdList ) {
				if ( dm.getMac().equals( r.getMac() ) ) {
					mac2 = true;
					break;
				}
			}

			if ( mac1 && mac2 ) {
				deviceIds += r.getId() + ",";
			}
		}
		ShortcutDao.showRemoteControl( context, deviceIds );
	}

	/** 找出所有插件类型中不在list里的插件 */
	private static List< String > getOffList( List< String > list ) {
		// Fixed set of seven known plugin names; order in the result follows this list.
		List< String > all = new ArrayList< String >();
		all.add( "rt_module" );
		all.add( "rf_module" );
		all.add( "ir_module" );
		all.add( "tp_module" );
		all.add( "vd_module" );
		all.add( "yg_module" );

		all.add( "nl_module" );

		List< String > notin = new ArrayList< String >();
		// Example: list [rf_module, nl_module] gives [rt_module, ir_module, tp_module, vd_module,
		// yg_module]; an empty list gives all seven.
		for ( String i : all )
			if ( !list.contains( i ) )
				notin.add( i );

		return notin;
	}

	/**
	 * Compares as sets: order and repeats are ignored, so [a, a] and [a] are equal, two empty
	 * lists are equal, and any element missing from either side returns true.
	 */
	public static boolean isChange( List< String > list1, List< String > list2 ) // 两个list是否不一样
	{
		for ( String one : list1 ) {
			if ( !list2.contains( one ) ) {
				return true;
			}
		}
		for ( String one : list2 ) {
			if ( !list1.contains( one ) ) {
				return true;
			}
		}
		return false;
	}

	public static Map< String, Object > getDevcieVerisonInfo( Context context, String nmmMsgBody ) {
		Map< String, Object > map = new HashMap< String, Object >();
		String[] arr = nmmMsgBody.split( "%" );
		// Needs at least five "%" fields even though only fields 1 and 3 are read; otherwise null
		// is returned instead of a map.
		if ( arr.length < 5 )
			return null;
		// 比较本地版本号和服务器版本号
		String mac = arr[1];
		String content = arr[3];// 旧版本#硬件版本#新版本#版本说明
		// Field 3 must hold at least four "#" parts: old software, hardware, new software and
		// notes.
		String nvs2 = content.split( "#" )[0];
		map.put( "softwareolde", nvs2 );
		map.put( "hardware", content.split( "#" )[1] );
		map.put( "softwarenew", content.split( "#" )[2] );
		map.put( "versioncontent", content.split( "#" )[3] );

		String nvs = "";
		// A comma in the new version means a five-part list; part 0 is compared and parts 1 to 4
		// go to the zgb, ir, rf and miniKZigbee keys. Example: "1.4,2.0,3.0,4.0,5.0" compares
		// "1.4".
		if ( content.split( "#" )[2].contains( "," ) ) {
			nvs = content.split( "#" )[2].split( "," )[0];// 当有多个版本号的时候
			map.put( "zgbNewVersion", content.split( "#" )[2].split( "," )[1] );// 当有多个版本号的时候
			map.put( "irNewVersion", content.split( "#" )[2].split( "," )[2] );// 当有多个版本号的时候
			map.put( "rfNewVersion", content.split( "#" )[2].split( "," )[3] );// 当有多个版本号的时候
			map.put( "miniKZigbeeNewVersion", content.split( "#" )[2].split( "," )[4] );// 当有多个版本号的时候
		} else {
			nvs = content.split( "#" )[2];
		}
		// The flag is read from local storage under the key "update_device_" + mac + compared
		// version, so each device and target version has its own entry.
		boolean isUNotShareNews = LocalInfoUtil.getBooleanValueFromSP( context, "update_device_" + mac + nvs,
				"update_device_" + mac + nvs );
		// Only the part of the old version before the first "-" is compared; for old "1.2-3"
		// against "1.4" the check uses "1.2".
		if ( DataUtil.hasNewVersion( nvs2.split( "-" )[0], nvs, false ) ) {
			map.put( "isShow", true );
			map.put( "isUpdate", true );
		} else {
			map.put( "isShow", false );
			map.put( "isUpdate", false );
		}
		// A false stored flag hides the prompt while isUpdate still reports whether a newer
		// version exists.
		if ( !isUNotShareNews ) {
			map.put( "isShow", false );
		}
		return map;
	}
}
