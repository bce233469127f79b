/*
 * Spring XStream marshaller that applies AjaxMsg's XStream annotations and, by aliasing the class
 * system attribute to null, writes no class attributes.
 */
package my.util;

import com.thoughtworks.xstream.XStream;

import my.web.AjaxMsg;

import org.springframework.oxm.xstream.XStreamMarshaller;

public class MyXStreamMarshaller extends XStreamMarshaller{
	@Override
	protected void customizeXStream(XStream xstream) {
		super.customizeXStream(xstream);
		xstream.processAnnotations(AjaxMsg.class);
		xstream.aliasSystemAttribute(null, "class"); 
	}
}
