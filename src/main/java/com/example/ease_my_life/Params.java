package com.example.ease_my_life;

//Class to define your host URL
public class Params 
{
	/**
	 * Endpoint names such as "getHelpInfo" are appended directly, so the trailing slash must stay.
	 */
	public static final String URL="https://service-host.example/eml/webservices/";
}
