/*
 * Spring MVC controller under /wx/qy for enterprise WeChat pages, with all WeChat calls going
 * through the WeiXinCp singleton's service and store. /js puts JS-SDK signature fields into the
 * model. /sp1 exchanges an OAuth code for the user's id, name and avatar and stores them in the
 * session. /page and /login build approval list or detail views from hard-coded sample maps, and
 * /approve redirects back to the list. Every handler returns a view name, so model attribute names
 * must match those the qy templates read.
 */
package my.wx.test.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import me.chanjar.weixin.common.exception.WxErrorException;
import me.chanjar.weixin.cp.bean.WxCpUser;

import my.dao.Page;
import my.web.BaseController;
import my.web.RequestContext;
import my.wx.Sign;
import my.wx.WeiXinCp;
import my.wx.mp.util.SimpleHttpReq;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;

/**
https://qyapi.weixin.qq.com/cgi-bin/user/getuserinfo?access_token=ACCESS_TOKEN&code=CODE&agentid=AGENTID

{
   "errcode": 0,
   "errmsg": "ok",
   "UserId": "USERID",
   "DeviceId": "DEVICEID"
}
*/
@Controller
@RequestMapping(value="/wx/qy")
public class QyController extends BaseController {
	/**
	 * Every entry of the map returned by Sign.sign becomes a model attribute, followed by appid
	 * set to the corp id. An error fetching the ticket leaves only msg in the model, yet the same
	 * view is still returned.
	 */
	@RequestMapping(value="/js")
	public String code(Model m) {
		String url = "http://www.lab.example";
		try {
			Map<String, String> ret = Sign.sign(WeiXinCp.getInstance().getService().getJsapiTicket(), url);
			for (Map.Entry<String, String> entry : ret.entrySet()) {
				m.addAttribute(entry.getKey(), entry.getValue());
			}
			m.addAttribute("appid", WeiXinCp.getInstance().getStore().getCorpId());
			
			return "qy/js";
		} catch (WxErrorException e) {
			logger.error("error", e);
			m.addAttribute("msg", e.getMessage());
		}
		return "qy/js";
	}
	@RequestMapping(value="/sp1")
	public String sp1(Model m) {
		logParams();
		// A missing code defaults to the empty string and is sent to the API as is.
		String code = param("code",new String[]{""});
		
		String result = "";
        try {
        	// The getuserinfo call needs a fresh access token, the code and the agent id; its JSON
        	// reply carries UserId.
        	String url = String.format("https://qyapi.weixin.qq.com/cgi-bin/user/getuserinfo?access_token=%s&code=%s&agentid=%s", WeiXinCp.getInstance().getService().getAccessToken(), code, WeiXinCp.getInstance().getStore().getAgentId());
        	result = SimpleHttpReq.get(url);
			JSONObject obj = JSON.parseObject(result);
			
			// A missing UserId or an unknown user makes this call or the attribute lookups below
			// throw, which sends the request to the error view.
			WxCpUser user = WeiXinCp.getInstance().getService().userGet(obj.getString("UserId"));
        	
			// The session attributes are set in order, so a failure after the first leaves the
			// earlier ones in place.
			getRequest().getSession().setAttribute("userId", obj.getString("UserId"));
			getRequest().getSession().setAttribute("user", user.getName());
			getRequest().getSession().setAttribute("img", user.getAvatar());
			
			logger.debug(result);
		} catch (Exception e) {
			logger.error("error", e);
			m.addAttribute("msg", e.getMessage());
			return "error";
		}
        
        JSONObject obj = JSON.parseObject(result);
		
		return "qy/sp1";
	}
	
	@RequestMapping(value="/approve")
	public String approve(Model map) {
		// The callback reads its parameters inside run and yields a redirect to the list page as
		// its view result.
		return this.run(new StrCallBack() {
			public String call() throws Exception {
				String code = param("code",new String[]{""});
				String id = param("id",new String[]{""});
				String message = param("message",new String[]{""});
				logParams();
				return QyController.this.getRedirect("/wx/qy/page");
			}
		}, map);
		
	}
	@RequestMapping(value="/login")
	public String login(Model m) {
		logParams();
		String password = param("password",new String[]{""});
		String result = "";
		
		// Builds one page of two sample entries with page size 10, current page 1 and total 2, the
		// same model the list branch of /page uses.
		Page<Map<String, String>> pageer = new Page<Map<String, String>>(10);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "1");
		map.put("title", "报销申请");
		map.put("fromuser", "张三");
		map.put("dt", "2015-06-23");
		list.add(map);
		map = new HashMap<String, String>();map.put("id", "2");
		map.put("title", "请假申请");
		map.put("fromuser", "张三");
		map.put("dt", "2015-06-22");
		list.add(map);
		pageer.setContent(list);
		pageer.setTotalElements(2);
		pageer.setCurrentPage(1);
		
		m.addAttribute("pagesize", 10);
		m.addAttribute("page", 1);
		m.addAttribute("pager", pageer);
		return "qy/page";
	}
	
	/**
	 * Gathers every cookie as a key,value line, then the request parameters, into one text buffer
	 * taken from the current RequestContext.
	 */
	private void logParams() {
		Map<String, Cookie> map = RequestContext.get().getCookies();
		StringBuffer sb = new StringBuffer();
		sb.append("cookie:\r\n");
		for (String key : map.keySet()) {
			sb.append("key:").append(key).append(",value:").append(map.get(key).getValue()).append("\r\n");
		}
		
		sb.append("params:\r\n");
		sb.append(RequestContext.get().params());
	}
	
	@RequestMapping(value="/page")
	public String page(Model m) {
		logParams();
		String code = param("code",new String[]{""});
		String id = param("id",new String[]{""});
		// A non-blank id shows the detail view. Id "1" gives the first sample, and any other
		// value, e.g. "7", gives the second.
		if (StringUtils.isNotBlank(id)) {
			Map<String, String> map = new HashMap<String, String>();
			if (id.equals("1")) {
				map.put("id", "1");
				map.put("title", "报销申请");
				map.put("fromuser", "张三");
				map.put("dt", "2015-06-23");
				map.put("content", "报销费用，交通费100万，餐费10万！");
			} else {
				map = new HashMap<String, String>();
				map.put("id", "2");
				map.put("title", "请假申请");
				map.put("fromuser", "张三");
				map.put("dt", "2015-06-22");
				map.put("content", "因为xxx事，请事假xxx天！");
			}
			
			m.addAttribute("bean", map);
			// The incoming code is passed through to the detail view unchanged.
			m.addAttribute("code", code);
			
			return "qy/sp";
		}
		
		// A blank or missing id falls through to the list of both samples.
		Page<Map<String, String>> pageer = new Page<Map<String, String>>(10);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", "1");
		map.put("title", "报销申请");
		map.put("fromuser", "张三");
		map.put("dt", "2015-06-23");
		list.add(map);
		map = new HashMap<String, String>();map.put("id", "2");
		map.put("title", "请假申请");
		map.put("fromuser", "张三");
		map.put("dt", "2015-06-22");
		list.add(map);
		pageer.setContent(list);
		pageer.setTotalElements(2);
		pageer.setCurrentPage(1);
		m.addAttribute("pager", pageer);
		m.addAttribute("pagesize", 10);
		m.addAttribute("page", 1);
		return "qy/page";
	}
}
