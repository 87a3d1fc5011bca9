package com.brilavel.smartknorns.commonutil.localUpdateServer;

public class WebService {
}
