/*
 * Jackson 1 mapper that reads lenient JSON such as {a:'x'}, with unquoted names and single quotes,
 * and leaves null properties out when writing.
 */
package my.util;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class MyObjectMapper extends ObjectMapper {
	
	public MyObjectMapper(){
		configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
	}
	
}
