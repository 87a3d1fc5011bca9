/*
 * Lazily finds and caches two text views, a scene title and a scene state, inside the view passed
 * to its constructor. Each getter searches once and then reuses the stored reference.
 */
package com.brilavel.smartplugcronus.cache;

import android.view.View;
import android.widget.TextView;

import com.brilavel.smartplugcronus.R;

public class SceneControlCache {
	private View baseView;
	private TextView scene_do_title;
	private TextView scene_do_state;

	public TextView getScene_do_state() {
        if (scene_do_state == null) {
            scene_do_state = (TextView) baseView.findViewById(R.id.scene_do_state);
        }
		return scene_do_state;
	}

	public TextView getScene_do_title() {
        if (scene_do_title == null) {
            scene_do_title = (TextView) baseView.findViewById(R.id.scene_do_title);
        }
		return scene_do_title;
	}

	public SceneControlCache(View baseView) {
		this.baseView = baseView;
	}

}
