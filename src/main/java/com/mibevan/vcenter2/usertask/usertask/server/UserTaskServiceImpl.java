package com.mibevan.vcenter2.usertask.usertask.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.mibevan.vcenter2.usertask.usertask.client.UserTaskService;

import java.util.UUID;

/**
 * The server-side implementation of the RPC service.
 */
public class UserTaskServiceImpl extends RemoteServiceServlet implements
        UserTaskService {

  public String myMethod(String s) {
    return "Server says: " + s;
  }

    /**
     * Any id, including null or one never issued, is accepted without error.
     */
    @Override
    public void endTask(String taskId) {
        // Ending a task does nothing on the server.
    }

    @Override
    public String startTask(String taskName) {
        // The task id is a fresh random UUID; the task name is not used.
        String ret = UUID.randomUUID().toString();
        // Each call returns a new 36-character random id, so repeated calls with one name give
        // different ids.
        return ret;
    }
}
