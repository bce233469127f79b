/*
 * Loads mvc-servlet.xml as a web context rooted at src/main/webapp and drives it with MockMvc. It
 * checks the JSP each /wx/qy request forwards to and the model the request fills. Without id the
 * page holds a pager of two entries. With id and code it shows one bean and echoes code back.
 * approve redirects to the page.
 */
package my.wx.test.controller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.junit.Assert.assertEquals;

import java.util.Map;

import my.dao.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The enterprise pages through the web application's DispatcherServlet configuration.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/mvc-servlet.xml")
public class QyControllerTest {
	@Autowired
	WebApplicationContext context;
	/**
	 * Built from the injected context in setUp, which runs before each test and so before any
	 * perform call.
	 */
	MockMvc mvc;

	@Before
	public void setUp() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	@Test
	public void pages() throws Exception {
		// forwardedUrl checks the JSP path the request ends on. The pager entry of the model is
		// cast to Page so its content can be counted.
		Page<?> pager = (Page<?>) mvc.perform(get("/wx/qy/page")).andExpect(forwardedUrl("/WEB-INF/views/qy/page.jsp"))
				.andReturn().getModelAndView().getModel().get("pager");
		assertEquals(2, pager.getContent().size());
		// id and code select the detail view. The code parameter is checked to come back as the
		// model attribute code.
		Map<?, ?> bean = (Map<?, ?>) mvc.perform(get("/wx/qy/page").param("id", "1").param("code", "c1"))
				.andExpect(forwardedUrl("/WEB-INF/views/qy/sp.jsp")).andExpect(model().attribute("code", "c1"))
				.andReturn().getModelAndView().getModel().get("bean");
		assertEquals("报销申请", bean.get("title"));
		// Approve answers with a redirect to the page rather than a view.
		mvc.perform(get("/wx/qy/approve")).andExpect(redirectedUrl("/wx/qy/page"));
	}
}
