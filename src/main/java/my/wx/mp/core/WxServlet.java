/*
 * Receives pushed XML in doPost, binds it to ReceiveMsg, lets the handler named by the handler
 * init-param choose a reply, and writes that reply as XML. One handler instance, built in init,
 * serves every request.
 */
package my.wx.mp.core;

import java.io.IOException;
import java.io.InputStreamReader;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;

import my.wx.mp.vo.OutPutMsg;
import my.wx.mp.vo.ReceiveMsg;

/**
 * 微信回调：读取推送的xml，交给init-param handler指定的处理类，写回回复的xml（不回复时为空）
 */
public class WxServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	private WxDefaultHandler handler;
	private XStream in = new XStream();
	private XStream out = new XStream();

	@Override
	public void init() throws ServletException {
		try {
			// The class needs a public no-argument constructor; a class that isn't a
			// WxDefaultHandler fails with a ClassCastException, which this catch doesn't wrap.
			handler = (WxDefaultHandler) Class.forName(getInitParameter("handler")).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
		// The reader accepts no types but ReceiveMsg and String, and skips unknown elements, so
		// extra fields in a push don't fail the parse.
		in.addPermission(NoTypePermission.NONE);
		in.allowTypes(new Class[] { ReceiveMsg.class, String.class });
		in.processAnnotations(ReceiveMsg.class);
		in.ignoreUnknownElements();
		out.processAnnotations(OutPutMsg.class);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ReceiveMsg rm = (ReceiveMsg) in.fromXML(new InputStreamReader(request.getInputStream(), "UTF-8"));
		OutPutMsg om = handler.handle(rm);
		// The charset is set before getWriter so the writer encodes UTF-8; when there is no reply,
		// the body stays empty.
		response.setContentType("text/xml;charset=UTF-8");
		if (om != null) {
			response.getWriter().write(out.toXML(om));
		}
	}
}
