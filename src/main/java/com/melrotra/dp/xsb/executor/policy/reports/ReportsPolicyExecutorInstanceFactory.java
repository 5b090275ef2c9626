/*
 * Links policy type "REPORT" to ReportsPolicyExecutor. acceptType matches that name
 * case-insensitively, and getDecomposeExecutor returns the single injected executor.
 */
package com.melrotra.dp.xsb.executor.policy.reports;

import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutor;
import com.melrotra.dp.xsb.executor.decompose.DecomposeExecutorInstanceFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReportsPolicyExecutorInstanceFactory implements DecomposeExecutorInstanceFactory {

  private static final String POLICY_TYPE = "REPORT";

  @Autowired
  private ReportsPolicyExecutor policyExecutor;

  @Override
  public DecomposeExecutor getDecomposeExecutor(String type) {
    // The type argument is ignored, so matching depends on acceptType being checked first.
    return policyExecutor;
  }

  @Override
  public boolean acceptType(String type) {
    return type.equalsIgnoreCase(POLICY_TYPE);
  }

}
