package com.brilavel.smartknorns.activity;

import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.brilavel.smartplugcronus.R;

import java.text.DecimalFormat;

/**
 * 历史温度记录显示页面: the temperature readings of the last 6 and 24 hours, from the same
 * "get_tp_data" query as PovosHumidityHistory (each record is "time&temperature&humidity").
 */
public class PovosTemperatureHistory extends PovosHumidityHistory {

	public PovosTemperatureHistory() {
		currentTextExtra = "currentTemperatureText";
		chartLabel = "温度";
	}

	@Override
	protected void showFeeling(){
		// The humidity page's layout serves both histories; the comfort hint is for humidity only.
		findViewById(R.id.current_humidity_feeling_txv).setVisibility(View.GONE);
	}

	@Override
	protected Float readValue(String[] timeandtemp){
		// Each "#" record is split on "&"; field 1 is the temperature (field 2, the
		// humidity, is what PovosHumidityHistory shows).
		return Float.parseFloat(timeandtemp[1]);//值
	}

	@Override
	protected void setAxisRange(YAxis leftAxis){
		// The y range follows the data.
	}

	@Override
	protected String formatValue(float value){
		return new DecimalFormat("0.#").format(value) + "℃";
	}
}
