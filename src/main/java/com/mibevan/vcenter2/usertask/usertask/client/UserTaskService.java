/*
 * Declares the GWT RPC contract that a browser client calls to start and end tasks.
 */
package com.mibevan.vcenter2.usertask.usertask.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("usertaskservice")
public interface UserTaskService extends RemoteService {
  /**
   * Returns a new task id, which is later passed to endTask.
   */
  String startTask(String name);
  void endTask(String taskId);
}
