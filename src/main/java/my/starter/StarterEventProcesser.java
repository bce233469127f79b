/*
 * Runs every IStarter bean once the root Spring context has refreshed. A starter that throws is
 * logged and skipped, so the remaining starters still run.
 */
package my.starter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component("StarterEventProcesser")
public class StarterEventProcesser implements
ApplicationListener<ContextRefreshedEvent> {
	
	private Logger logger = LoggerFactory.getLogger(StarterEventProcesser.class);
	/**
	 * Optional injection leaves the list null when no IStarter bean exists, which is why it is
	 * checked for null before the loop.
	 */
	@Autowired(required=false)
	private List<IStarter> starters;
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent arg) {
		// Child contexts also publish refresh events; only the root context, which has no parent,
		// triggers the starters, so they do not run again for each child.
		if (arg.getApplicationContext().getParent() == null) {
			logger.info("spring root context 初始化完成，执行IStarter接口开始");
			if(starters!=null){
				for (IStarter starter : starters) {
					try {
						starter.start();
					} catch (Exception e) {
						logger.error("error", e);
					}
				}
			}
		}
	}
}
