/*
 * Evaluates JEXL 2 expressions against a map of named variables.
 */
package my.util;

import java.util.Map;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;

public class ExprCalc {

	private JexlEngine jexl;

	public ExprCalc() {
		jexl = new JexlEngine();
		init(jexl);
	}

	/**
	 * Called from the constructor, so a subclass override runs before that subclass's own fields
	 * are initialized. These settings cache up to 100 parsed expressions, resolve undefined
	 * variables leniently and report errors by throwing.
	 */
	protected void init(JexlEngine jexl) {
		jexl.setCache(100);
		jexl.setStrict(false);
		jexl.setSilent(false);
	}

	public JexlEngine getJexl() {
		return jexl;
	}

	/**
	 * A replacement engine does not go through init.
	 */
	public void setJexl(JexlEngine jexl) {
		this.jexl = jexl;
	}

	public Object calc(String expr, Map<String, Object> params) {
		Expression e = jexl.createExpression(expr); // 定义表达式
		MapContext context = new MapContext();
		// params must not be null. Each entry becomes a context variable: for example, {x=2} makes
		// "x*3" evaluate to 6.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			((JexlContext) context).set(entry.getKey(), entry.getValue());
		}
		return e.evaluate((JexlContext) context);
	}
}
