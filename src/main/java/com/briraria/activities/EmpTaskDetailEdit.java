package com.briraria.activities;

import android.content.Intent;

/**
 * The employee's own reply, edited as AgentTaskDetailEdit edits the agent's; it returns to the
 * employee's list of the task's replies (EmpTaskDetailList) with the employee under "emp".
 */
public class EmpTaskDetailEdit extends AgentTaskDetailEdit {

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null
                && AgentTaskDetailList.class.getName().equals(intent.getComponent().getClassName())) {
            intent.setClass(this, EmpTaskDetailList.class).putExtra("emp", getIntent().getSerializableExtra("emp"));
        }
        super.startActivity(intent);
    }
}
