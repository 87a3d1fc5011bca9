/*
 * Binds the views of the camera player activity's layout to that activity's fields and wires their
 * click and long-click callbacks to its handler methods. inject looks each view up by resource id
 * through the supplied ButterKnife Finder, casts it to the field's type, stores it on the target
 * and, for interactive views, attaches an anonymous listener that simply forwards to a target
 * method. reset later clears those field references. inject must run after the layout exists, so
 * that the ids resolve, and before any handler or code reads the fields. reset is meant for when
 * the activity no longer needs the references.
 */
package com.brilavel.smartknorns.activity.kcamera;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilavel.smartknorns.component.DeputyScaleView;
import com.brilavel.smartknorns.component.KCameraController;
import com.brilavel.smartknorns.component.ScaleView;
import com.brilavel.smartknorns.component.ScrollViewWithListener;
import com.brilavel.smartplugcronus.R;
import com.lib.funsdk.support.widget.FunVideoView;

/**
 * Holds no state of its own; both methods are static and work only on the target passed in, so one
 * injector serves any number of activity instances.
 */
public class KCameraPlayerActivity$$ViewInjector {
  /**
   * The source is whatever the Finder searches for views, such as the activity itself or a root
   * view. For each id, findRequiredView throws an IllegalStateException naming the description
   * string if the view is absent, so a layout missing any of these ids fails fast here instead of
   * leaving a null field. Steps run top to bottom, so if a lookup or cast fails midway, the fields
   * bound before it stay set and the later ones stay untouched.
   */
  public static void inject(ButterKnife.Finder finder, final com.brilavel.smartknorns.activity.kcamera.KCameraPlayerActivity target, Object source) {
    // Reused scratch reference for views that need both a field assignment and a listener, so the
    // same found instance gets both.
    View view;
    // The description string is only used in the error message when the id is missing; it names
    // both the field and the handler that depend on this view.
    view = finder.findRequiredView(source, R.id.commonheaderrightbtn, "field 'commonheaderrightbtn' and method 'showSetting'");
    // The cast to Button throws ClassCastException if the layout declares a different widget type
    // under this id, so the field type and the layout element must change together.
    target.commonheaderrightbtn = (Button) view;
    // Each listener captures the final target, so the anonymous class keeps a reference to the
    // activity for as long as the view holds the listener.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          // The clicked view p0 is ignored; the handler takes no arguments and has to find any
          // state it needs on the activity.
          target.showSetting();
        }
      });
    // Display-only views are cast inline with no listener, so they skip the scratch variable.
    target.commonheadertitle = (TextView) finder.findRequiredView(source, R.id.commonheadertitle, "field 'commonheadertitle'");
    view = finder.findRequiredView(source, R.id.commonheaderleftbtn, "field 'commonheaderleftbtn' and method 'doBack'");
    target.commonheaderleftbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doBack();
        }
      });
    target.cameraheader = (RelativeLayout) finder.findRequiredView(source, R.id.cameraheader, "field 'cameraheader'");
    // The video surface comes from the funsdk widget library; the cast only succeeds if the layout
    // uses that class or a subclass of it.
    target.funVideoView = (FunVideoView) finder.findRequiredView(source, R.id.funVideoView, "field 'funVideoView'");
    // fullRecord (id full_record, handler clickFullRecordBtn) is a different field and view from
    // fullrecord further down (id fullrecord, handler clickFullRecord); the names differ only by
    // letter case.
    view = finder.findRequiredView(source, R.id.full_record, "field 'fullRecord' and method 'clickFullRecordBtn'");
    target.fullRecord = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickFullRecordBtn();
        }
      });
    // fullShot with clickFullShotBtn is separate from fullscreenshot with clickFullScreenshot
    // further down; each has its own id and handler.
    view = finder.findRequiredView(source, R.id.full_shot, "field 'fullShot' and method 'clickFullShotBtn'");
    target.fullShot = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickFullShotBtn();
        }
      });
    view = finder.findRequiredView(source, R.id.full_torealtime, "field 'fullTorealtime' and method 'clickFullToRealtime'");
    target.fullTorealtime = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickFullToRealtime();
        }
      });
    view = finder.findRequiredView(source, R.id.torealtimebtn, "field 'torealtimebtn' and method 'toRealTime'");
    target.torealtimebtn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.toRealTime();
        }
      });
    target.textVideoStat = (TextView) finder.findRequiredView(source, R.id.textVideoStat, "field 'textVideoStat'");
    target.imgRecording = (ImageView) finder.findRequiredView(source, R.id.img_recording, "field 'imgRecording'");
    target.recordtimetv = (TextView) finder.findRequiredView(source, R.id.recordtimetv, "field 'recordtimetv'");
    target.layoutRecording = (RelativeLayout) finder.findRequiredView(source, R.id.layout_recording, "field 'layoutRecording'");
    // A RelativeLayout can take clicks too; clickShutdownBlack fires when anywhere inside this
    // layout is tapped, unless a child consumes the touch.
    view = finder.findRequiredView(source, R.id.shutdownblack, "field 'shutdownblack' and method 'clickShutdownBlack'");
    target.shutdownblack = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickShutdownBlack();
        }
      });
    target.timescrollcontainer = (LinearLayout) finder.findRequiredView(source, R.id.timescrollcontainer, "field 'timescrollcontainer'");
    target.timescroll = (HorizontalScrollView) finder.findRequiredView(source, R.id.timescroll, "field 'timescroll'");
    // The two timeline scale views are custom components from the app's component package; each
    // cast requires the layout to use exactly those classes or subclasses.
    target.playbackscrollbar = (ScaleView) finder.findRequiredView(source, R.id.playbackscrollbar, "field 'playbackscrollbar'");
    target.deputyplaybackscrollbar = (DeputyScaleView) finder.findRequiredView(source, R.id.deputyplaybackscrollbar, "field 'deputyplaybackscrollbar'");
    target.scalecontainer = (RelativeLayout) finder.findRequiredView(source, R.id.scalecontainer, "field 'scalecontainer'");
    // Typed as ScrollViewWithListener rather than a plain scroll view, so the activity can reach
    // that component's own API through this field.
    target.scrollbar = (ScrollViewWithListener) finder.findRequiredView(source, R.id.scrollbar, "field 'scrollbar'");
    // Kept as a bare View because the activity only needs its generic properties, and any widget
    // type under this id passes the cast.
    target.centerindicator = (View) finder.findRequiredView(source, R.id.centerindicator, "field 'centerindicator'");
    target.textStreamStat = (TextView) finder.findRequiredView(source, R.id.textStreamStat, "field 'textStreamStat'");
    view = finder.findRequiredView(source, R.id.full_back, "field 'fullBack' and method 'clickFullBackBtn'");
    target.fullBack = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickFullBackBtn();
        }
      });
    target.btnScreenRatio = (ImageView) finder.findRequiredView(source, R.id.btnScreenRatio, "field 'btnScreenRatio'");
    target.btnStream = (Button) finder.findRequiredView(source, R.id.btnStream, "field 'btnStream'");
    // Unlike the other lookups, this id is taken from the xmuilibrary module's R class rather than
    // the app's own R, so it must be declared in that library's resources.
    target.layoutPlayWnd = (RelativeLayout) finder.findRequiredView(source, xm.com.xmuilibrary.R.id.layoutPlayWnd, "field 'layoutPlayWnd'");
    // ClickFloatBtn and the other handlers below start with a capital letter; the names must match
    // the activity's methods exactly, as they are called directly.
    view = finder.findRequiredView(source, R.id.floatbtn, "field 'floatbtn' and method 'ClickFloatBtn'");
    target.floatbtn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickFloatBtn();
        }
      });
    // btnRecord, btnVoiceTalk and btnCapture get no listener here, so any touch handling for them
    // has to be set up by the activity itself.
    target.btnRecord = (ImageButton) finder.findRequiredView(source, R.id.btnRecord, "field 'btnRecord'");
    target.btnVoiceTalk = (ImageButton) finder.findRequiredView(source, R.id.btnVoiceTalk, "field 'btnVoiceTalk'");
    target.btnCapture = (ImageButton) finder.findRequiredView(source, R.id.btnCapture, "field 'btnCapture'");
    view = finder.findRequiredView(source, R.id.mutebtn, "field 'mutebtn' and method 'ClickMuteBtn'");
    target.mutebtn = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickMuteBtn();
        }
      });
    target.layoutVideoControl = (LinearLayout) finder.findRequiredView(source, R.id.layoutVideoControl, "field 'layoutVideoControl'");
    target.msgicon = (ImageView) finder.findRequiredView(source, R.id.msgicon, "field 'msgicon'");
    view = finder.findRequiredView(source, R.id.msgtab, "field 'msgtab' and method 'ClickMsgTab'");
    target.msgtab = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickMsgTab();
        }
      });
    target.cruiseicon = (ImageView) finder.findRequiredView(source, R.id.cruiseicon, "field 'cruiseicon'");
    view = finder.findRequiredView(source, R.id.cruisetab, "field 'cruisetab' and method 'ClickCruiseTab'");
    target.cruisetab = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickCruiseTab();
        }
      });
    target.controlicon = (ImageView) finder.findRequiredView(source, R.id.controlicon, "field 'controlicon'");
    view = finder.findRequiredView(source, R.id.controltab, "field 'controltab' and method 'ClickControlTab'");
    target.controltab = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickControlTab();
        }
      });
    target.controllertabs = (LinearLayout) finder.findRequiredView(source, R.id.controllertabs, "field 'controllertabs'");
    // The preset-point buttons each carry two listeners on the same view: a tap calls
    // ClickPrepointN and a press-and-hold calls LongClickPrepointN.
    view = finder.findRequiredView(source, R.id.prepoint1, "field 'prepoint1', method 'ClickPrepoint1', and method 'LongClickPrepoint1'");
    target.prepoint1 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickPrepoint1();
        }
      });
    // The scratch variable still holds prepoint1 at this point, which is why the long-click
    // listener lands on the same button as the click listener above.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          // The boolean from the activity is passed straight back to Android: true marks the long
          // press as consumed, so no ordinary click follows it, while false lets the click handler
          // run as well.
          return target.LongClickPrepoint1();
        }
      });
    // pointtxt1, and pointlittletxt1 further down, are plain labels bound beside the first preset
    // button; the activity decides what they show.
    target.pointtxt1 = (TextView) finder.findRequiredView(source, R.id.pointtxt1, "field 'pointtxt1'");
    view = finder.findRequiredView(source, R.id.prepoint2, "field 'prepoint2', method 'ClickPrepoint2', and method 'LongClickPrepoint2'");
    target.prepoint2 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickPrepoint2();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.LongClickPrepoint2();
        }
      });
    // Same pairing as the first preset: both listeners on prepoint2, then its label.
    target.pointtxt2 = (TextView) finder.findRequiredView(source, R.id.pointtxt2, "field 'pointtxt2'");
    view = finder.findRequiredView(source, R.id.prepoint3, "field 'prepoint3', method 'ClickPrepoint3', and method 'LongClickPrepoint3'");
    target.prepoint3 = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.ClickPrepoint3();
        }
      });
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(
          View p0
        ) {
          return target.LongClickPrepoint3();
        }
      });
    // Third preset label; the three preset groups follow identical wiring, so adding a fourth
    // would need its own field, ids and both handler methods.
    target.pointtxt3 = (TextView) finder.findRequiredView(source, R.id.pointtxt3, "field 'pointtxt3'");
    // doStartCruise and doAutoStartCruise are distinct handlers on two separate buttons, both
    // simple click forwards.
    view = finder.findRequiredView(source, R.id.startcruisebtn, "field 'startcruisebtn' and method 'doStartCruise'");
    target.startcruisebtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doStartCruise();
        }
      });
    view = finder.findRequiredView(source, R.id.autocruisebtn, "field 'autocruisebtn' and method 'doAutoStartCruise'");
    target.autocruisebtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.doAutoStartCruise();
        }
      });
    target.tabrl2 = (RelativeLayout) finder.findRequiredView(source, R.id.tabrl2, "field 'tabrl2'");
    // Custom controller component; the cast requires the layout element under kcc to be that
    // class.
    target.kcc = (KCameraController) finder.findRequiredView(source, R.id.kcc, "field 'kcc'");
    target.tabrl3 = (RelativeLayout) finder.findRequiredView(source, R.id.tabrl3, "field 'tabrl3'");
    target.tabrl1 = (RelativeLayout) finder.findRequiredView(source, R.id.tabrl1, "field 'tabrl1'");
    target.volumeView = (ImageView) finder.findRequiredView(source, R.id.volume_view, "field 'volumeView'");
    target.rootView = (RelativeLayout) finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.fullscreenshot, "field 'fullscreenshot' and method 'clickFullScreenshot'");
    target.fullscreenshot = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickFullScreenshot();
        }
      });
    // Second record control, separate from fullRecord above; the two are tied to different ids and
    // handlers.
    view = finder.findRequiredView(source, R.id.fullrecord, "field 'fullrecord' and method 'clickFullRecord'");
    target.fullrecord = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickFullRecord();
        }
      });
    view = finder.findRequiredView(source, R.id.fullmute, "field 'fullmute' and method 'clickFullMute'");
    target.fullmute = (ImageButton) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickFullMute();
        }
      });
    target.fullbtnrl = (RelativeLayout) finder.findRequiredView(source, R.id.fullbtnrl, "field 'fullbtnrl'");
    target.pointlittletxt1 = (TextView) finder.findRequiredView(source, R.id.pointlittletxt1, "field 'pointlittletxt1'");
    target.pointlittletxt2 = (TextView) finder.findRequiredView(source, R.id.pointlittletxt2, "field 'pointlittletxt2'");
    target.pointlittletxt3 = (TextView) finder.findRequiredView(source, R.id.pointlittletxt3, "field 'pointlittletxt3'");
    target.currentvideotime = (TextView) finder.findRequiredView(source, R.id.currentvideotime, "field 'currentvideotime'");
    target.cruisetip = (RelativeLayout) finder.findRequiredView(source, R.id.cruisetip, "field 'cruisetip'");
    // These four buttons each forward to their own handler; the activity, not this binding,
    // decides how they relate to one another.
    view = finder.findRequiredView(source, R.id.chaoqingbtn, "field 'chaoqingbtn' and method 'clickChaoqing'");
    target.chaoqingbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickChaoqing();
        }
      });
    view = finder.findRequiredView(source, R.id.gaoqingbtn, "field 'gaoqingbtn' and method 'clickGaoqing'");
    target.gaoqingbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickGaoqing();
        }
      });
    view = finder.findRequiredView(source, R.id.biaoqingbtn, "field 'biaoqingbtn' and method 'clickBiaoqing'");
    target.biaoqingbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickBiaoqing();
        }
      });
    view = finder.findRequiredView(source, R.id.liuchangbtn, "field 'liuchangbtn' and method 'clickLiuchang'");
    target.liuchangbtn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickLiuchang();
        }
      });
    // changerpop is only looked up, while rpop right below also gets a click handler.
    target.changerpop = (RelativeLayout) finder.findRequiredView(source, R.id.changerpop, "field 'changerpop'");
    view = finder.findRequiredView(source, R.id.rpop, "field 'rpop' and method 'clickRpop'");
    target.rpop = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.clickRpop();
        }
      });
    // The timeline image fields are bound in several separate runs (1 to 4, 5 to 8, then 9 to 16
    // at the end); the order matters only in that a missing id stops binding at that point.
    target.timescrollbg = (LinearLayout) finder.findRequiredView(source, R.id.timescrollbg, "field 'timescrollbg'");
    target.kcameratimeline1 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline1, "field 'kcameratimeline1'");
    target.kcameratimeline2 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline2, "field 'kcameratimeline2'");
    target.kcameratimeline3 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline3, "field 'kcameratimeline3'");
    target.kcameratimeline4 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline4, "field 'kcameratimeline4'");
    target.right_image = (ImageView) finder.findRequiredView(source, R.id.right_image, "field 'right_image'");
    target.left_image = (ImageView) finder.findRequiredView(source, R.id.left_image, "field 'left_image'");
    target.one_show = (RelativeLayout) finder.findRequiredView(source, R.id.one_show, "field 'one_show'");
    target.gesture = (ImageView) finder.findRequiredView(source, R.id.gesture, "field 'gesture'");
    target.kcameratimeline5 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline5, "field 'kcameratimeline5'");
    target.kcameratimeline6 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline6, "field 'kcameratimeline6'");
    target.kcameratimeline7 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline7, "field 'kcameratimeline7'");
    target.kcameratimeline8 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline8, "field 'kcameratimeline8'");
    target.indicatortxt = (TextView) finder.findRequiredView(source, R.id.indicatortxt, "field 'indicatortxt'");
    // Typed as Button although no listener is attached here; the same goes for cruisetxt and
    // controltxt below.
    target.msgtxt = (Button) finder.findRequiredView(source, R.id.msgtxt, "field 'msgtxt'");
    target.green1 = (ImageView) finder.findRequiredView(source, R.id.green1, "field 'green1'");
    target.cruisetxt = (Button) finder.findRequiredView(source, R.id.cruisetxt, "field 'cruisetxt'");
    target.green2 = (ImageView) finder.findRequiredView(source, R.id.green2, "field 'green2'");
    target.controltxt = (Button) finder.findRequiredView(source, R.id.controltxt, "field 'controltxt'");
    target.green3 = (ImageView) finder.findRequiredView(source, R.id.green3, "field 'green3'");
    target.txt = (TextView) finder.findRequiredView(source, R.id.txt, "field 'txt'");
    // fulltalk and voiceindicator are ImageButtons with no listener bound here, unlike the
    // neighbouring full* buttons.
    target.fulltalk = (ImageButton) finder.findRequiredView(source, R.id.fulltalk, "field 'fulltalk'");
    target.voiceindicator = (ImageButton) finder.findRequiredView(source, R.id.voiceindicator, "field 'voiceindicator'");
    // Stored as a bare View, so its widget class in the layout can change without touching this
    // cast.
    target.bottomtest = (View) finder.findRequiredView(source, R.id.bottomtest, "field 'bottomtest'");
    target.voiceindicatorls = (ImageView) finder.findRequiredView(source, R.id.voiceindicatorls, "field 'voiceindicatorls'");
    target.videocontainer = (RelativeLayout) finder.findRequiredView(source, R.id.videocontainer, "field 'videocontainer'");
    target.playsts = (TextView) finder.findRequiredView(source, R.id.playsts, "field 'playsts'");
    // The four arrow images are bound as display-only ImageViews; no touch handling is attached to
    // them here.
    target.arrowLeft = (ImageView) finder.findRequiredView(source, R.id.arrow_left, "field 'arrowLeft'");
    target.arrowUp = (ImageView) finder.findRequiredView(source, R.id.arrow_up, "field 'arrowUp'");
    target.arrowDown = (ImageView) finder.findRequiredView(source, R.id.arrow_down, "field 'arrowDown'");
    target.arrowRight = (ImageView) finder.findRequiredView(source, R.id.arrow_right, "field 'arrowRight'");
    target.spinningtip = (TextView) finder.findRequiredView(source, R.id.spinningtip, "field 'spinningtip'");
    target.recordtxt = (TextView) finder.findRequiredView(source, R.id.recordtxt, "field 'recordtxt'");
    target.kcameratimeline9 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline9, "field 'kcameratimeline9'");
    target.kcameratimeline10 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline10, "field 'kcameratimeline10'");
    target.kcameratimeline11 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline11, "field 'kcameratimeline11'");
    target.kcameratimeline12 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline12, "field 'kcameratimeline12'");
    target.kcameratimeline13 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline13, "field 'kcameratimeline13'");
    target.kcameratimeline14 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline14, "field 'kcameratimeline14'");
    target.kcameratimeline15 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline15, "field 'kcameratimeline15'");
    // Last lookup; once it returns, all target fields this method assigns hold views from the
    // current layout.
    target.kcameratimeline16 = (ImageView) finder.findRequiredView(source, R.id.kcameratimeline16, "field 'kcameratimeline16'");
  }

  /**
   * Clears the view references that inject stored, so the activity no longer holds them through
   * these fields. It does not detach the listeners, so the views keep their anonymous listeners
   * and, through them, a reference to the target. Handlers or other code that read these fields
   * after reset will see null.
   */
  public static void reset(com.brilavel.smartknorns.activity.kcamera.KCameraPlayerActivity target) {
    // Assignments only; nothing here touches the views themselves, so calling reset twice, or
    // before inject, just leaves the fields null.
    target.commonheaderrightbtn = null;
    target.commonheadertitle = null;
    target.commonheaderleftbtn = null;
    target.cameraheader = null;
    target.funVideoView = null;
    target.fullRecord = null;
    target.fullShot = null;
    target.fullTorealtime = null;
    target.torealtimebtn = null;
    target.textVideoStat = null;
    target.imgRecording = null;
    target.recordtimetv = null;
    target.layoutRecording = null;
    target.shutdownblack = null;
    target.timescrollcontainer = null;
    target.timescroll = null;
    target.playbackscrollbar = null;
    target.deputyplaybackscrollbar = null;
    target.scalecontainer = null;
    target.scrollbar = null;
    target.centerindicator = null;
    target.textStreamStat = null;
    target.fullBack = null;
    target.btnScreenRatio = null;
    target.btnStream = null;
    target.layoutPlayWnd = null;
    target.floatbtn = null;
    target.btnRecord = null;
    target.btnVoiceTalk = null;
    target.btnCapture = null;
    target.mutebtn = null;
    target.layoutVideoControl = null;
    target.msgicon = null;
    target.msgtab = null;
    target.cruiseicon = null;
    target.cruisetab = null;
    target.controlicon = null;
    target.controltab = null;
    target.controllertabs = null;
    target.prepoint1 = null;
    target.pointtxt1 = null;
    target.prepoint2 = null;
    target.pointtxt2 = null;
    target.prepoint3 = null;
    target.pointtxt3 = null;
    target.startcruisebtn = null;
    target.autocruisebtn = null;
    target.tabrl2 = null;
    target.kcc = null;
    target.tabrl3 = null;
    target.tabrl1 = null;
    target.volumeView = null;
    target.rootView = null;
    target.fullscreenshot = null;
    target.fullrecord = null;
    target.fullmute = null;
    target.fullbtnrl = null;
    target.pointlittletxt1 = null;
    target.pointlittletxt2 = null;
    target.pointlittletxt3 = null;
    target.currentvideotime = null;
    target.cruisetip = null;
    target.chaoqingbtn = null;
    target.gaoqingbtn = null;
    target.biaoqingbtn = null;
    target.liuchangbtn = null;
    target.changerpop = null;
    target.rpop = null;
    target.timescrollbg = null;
    target.kcameratimeline1 = null;
    target.kcameratimeline2 = null;
    target.kcameratimeline3 = null;
    target.kcameratimeline4 = null;
    target.right_image = null;
    target.left_image = null;
    target.one_show = null;
    target.gesture = null;
    target.kcameratimeline5 = null;
    target.kcameratimeline6 = null;
    target.kcameratimeline7 = null;
    target.kcameratimeline8 = null;
    target.indicatortxt = null;
    target.msgtxt = null;
    target.green1 = null;
    target.cruisetxt = null;
    target.green2 = null;
    target.controltxt = null;
    target.green3 = null;
    target.txt = null;
    target.fulltalk = null;
    target.voiceindicator = null;
    target.bottomtest = null;
    target.voiceindicatorls = null;
    target.videocontainer = null;
    target.playsts = null;
    target.arrowLeft = null;
    target.arrowUp = null;
    target.arrowDown = null;
    target.arrowRight = null;
    target.spinningtip = null;
    target.recordtxt = null;
    target.kcameratimeline9 = null;
    target.kcameratimeline10 = null;
    target.kcameratimeline11 = null;
    target.kcameratimeline12 = null;
    target.kcameratimeline13 = null;
    target.kcameratimeline14 = null;
    target.kcameratimeline15 = null;
    // After this line the fields are back to the state they had before inject ran; calling inject
    // again rebinds them from a fresh lookup.
    target.kcameratimeline16 = null;
  }
}
