/*
 * Fetches an authentication token for a product. It first resolves a user name and domain name
 * from the credential properties, falling back to the call parameters, then sends them through a
 * RestAPI call whose id is looked up from the product id. Every failure, including an exception,
 * yields null rather than propagating.
 */
package com.me.rmm.dc.util;

import com.me.rmm.ads.api.RestAPI;
import com.me.rmm.ads.api.RestAPIUtil;
import com.me.rmm.ads.util.RMMAuthUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthUtil implements RMMAuthUtil {
  
  private static Logger logger = Logger.getLogger("RmmLogger");

  public String getAuthToken(Long productId, Properties credentialInfo,
      Properties params) {
    
    try {
      
      Object username = credentialInfo.get("userName");
      Object domainname = credentialInfo.get("domainName");
      
      // Values from credentialInfo win, and params is consulted only for a key absent there.
      if(username == null) {
        username = params.get("userName");
      }
      
      if(domainname == null) {
        domainname = params.get("domainName");
      }
      
      logger.log(Level.FINE,  "Getting DC authentication token for a user"+username+" & domain - "+domainname);
   
      if(username == null || domainname == null) {
        logger.log(Level.WARNING,  "Username or domainname is null when getting DC authentication token");
        return null;
      }
      
      RestAPI restAPI = new RestAPI();
      Properties properties = new Properties();
      // Keys are lowercased, so the request carries "username" and "domainname".
      properties.put("userName".toLowerCase(), username);
      properties.put("domainName".toLowerCase(), domainname);
      
      restAPI.execute(RestAPIUtil.getAPIId(productId,
                    "GET_AUTH_TOKEN"), properties);
      
      Object responseJSON = restAPI.getResponseObject();
      // An empty response string is treated like no response and gives null.
      if (responseJSON != null && !responseJSON.toString().isEmpty()) {
        return responseJSON.toString();
      }
      return null;
    } catch (Exception e) {
      logger.log(Level.SEVERE,  "Error in getting DC auth token", e);
      return null;
    }
  }
}
