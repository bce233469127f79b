/*
 * Servlet that, at init, loads sync task definitions from a file under the web application root
 * and runs each one repeatedly on a shared scheduled pool, then lists the loaded tasks on any GET
 * or POST. init sets start and calls startSync, which fills tasks and service; destroy shuts the
 * pool down, and doPost only reads the fields.
 */
package my.datasync;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSync extends HttpServlet {
	private Logger logger = LoggerFactory.getLogger(getClass());
	private static final long serialVersionUID = 1L;
    private boolean start;
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String s = config.getInitParameter("start");
		
		// Only the exact text false disables syncing; a missing or other value starts it.
		if("false".equals(s)){
			start = false;
			logger.info("开始数据同步任务未启动");
		}else{
			start = true;
			startSync();
		}
	}
	
	private ScheduledExecutorService service = null;
	private List<TaskInfo> tasks = null;
	private void startSync(){
		
		String path = super.getServletContext().getRealPath("/");
		File dir = new File(path, "task/datasync");
		// Returning here leaves tasks null, which doPost reports the same way as an empty task
		// list.
		if(!dir.exists()){
			return;
		}
		File f = new File(dir, "tasks.properties");
		
		logger.info("数据同步配置路径:" + f.getPath() + ",exits:" + f.exists());
		
		BufferedReader br = null;
		tasks = new ArrayList<>();
		String s = null;
		try {
			br = new BufferedReader(new FileReader(f));
			while((s = br.readLine()) != null){
				// Lines starting with # and empty lines are skipped, and lines that
				// TaskInfo.fromStr turns into null are dropped as well.
				if(s.startsWith("#") || s.length() <=0){
					continue;
				}
				TaskInfo info = TaskInfo.fromStr(s);
				if(info != null){
					tasks.add(info);
				}
			}
		} catch (Exception e) {
			logger.error("error",e);
		} finally {
			if(br != null){
				try {
					br.close();
				} catch (IOException e) {
					logger.error("error",e);
				}
			}
		}
		
		if(tasks.size() > 0){
			service = Executors.newScheduledThreadPool(4);
			for(TaskInfo task : tasks){
				SyncWorker worker = new SyncWorker(task);
				// Each worker first runs 10 seconds after init and then task.getPeriod() seconds
				// after its previous run ends; with four threads, at most four tasks run at once.
				service.scheduleWithFixedDelay(worker, 10, task.getPeriod(), TimeUnit.SECONDS);
			}
		}
		
		logger.info("开始数据同步任务，task number：" + tasks.size());
		
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if(service != null){
			// shutdown stops new runs from being scheduled but lets runs already in progress
			// finish.
			service.shutdown();
		}
		
	}
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html;charset=UTF-8");
		PrintWriter pw = response.getWriter();
		if(!start){
			pw.println("未启动数据同步任务。");
		}else if(tasks != null && tasks.size() != 0){
			for(TaskInfo task : tasks){
				pw.println(task);
				pw.println("");
			}
			
		}else{
			pw.println("未定义数据同步任务。");
		}
	}

}
