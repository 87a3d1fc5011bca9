package com.brilavel.smartknorns.activity.onlineCustomerService;

import com.brilavel.smartknorns.activity.WebActivity;

/**
 * 在线客服: the customer-service (feedback) web page given as the "url" extra.
 */
public class WebCustomerActivity extends WebActivity {
}
