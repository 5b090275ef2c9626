/*
 * Wires Spring Batch to one in-memory H2 database: the transaction manager, repository and
 * explorer all take the same batchDataSource, so what the repository writes, the explorer and
 * operator read back. The operator combines the explorer, repository, registry and the pool-backed
 * taskLauncher. The other two launchers share that repository but run each launch on a thread of
 * its own. Reader, processor and writer are step-scoped, so each step execution gets new instances
 * carrying the idExecutor value from its own step context; this needs the stepScope bean at the
 * end.
 */
package com.melrotra.dp.xsb.service.jobmanager.sb;

import com.melrotra.dp.xsb.service.jobmanager.impl.EndeavourJobRepositoryFactoryBean;
import com.melrotra.dp.xsb.service.jobmanager.listener.BasicSBJobListener;
import com.melrotra.dp.xsb.service.jobmanager.listener.BasicSBStepListener;

import javax.sql.DataSource;

import org.springframework.batch.core.Step;
import org.springframework.batch.core.configuration.JobRegistry;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.core.configuration.support.MapJobRegistry;
import org.springframework.batch.core.configuration.support.ReferenceJobFactory;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.explore.support.JobExplorerFactoryBean;
import org.springframework.batch.core.job.builder.JobBuilder;
import org.springframework.batch.core.job.builder.SimpleJobBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.launch.JobOperator;
import org.springframework.batch.core.launch.support.SimpleJobLauncher;
import org.springframework.batch.core.launch.support.SimpleJobOperator;
import org.springframework.batch.core.repository.JobRepository;
import org.springframework.batch.core.step.builder.StepBuilder;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.TaskExecutor;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Spring Batch under the job manager: an embedded database holding the BATCH_* tables, the task
 * repository, explorer, registry, operator and launchers, and one Spring Batch job for each task
 * name the executors give their tasks (JobTaskParameters.setTaskName).
 */
@Configuration
public class SBJobManagerConfig {

	@Bean
	public DataSource batchDataSource() {
		// EmbeddedDatabaseBuilder keeps this H2 database in memory, so Spring Batch's own schema
		// script creates the BATCH_* tables on each start and no execution history survives a
		// restart.
		return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).setName("batch")
				.addScript("classpath:org/springframework/batch/core/schema-h2.sql").build();
	}

	@Bean
	public PlatformTransactionManager batchTransactionManager(DataSource batchDataSource) {
		return new DataSourceTransactionManager(batchDataSource);
	}

	@Bean
	public JobRepository taskRepository(DataSource batchDataSource, PlatformTransactionManager batchTransactionManager) throws Exception {
		EndeavourJobRepositoryFactoryBean factory = new EndeavourJobRepositoryFactoryBean();
		factory.setDataSource(batchDataSource);
		factory.setTransactionManager(batchTransactionManager);
		// The explorer is given the same serializer type, so execution contexts the repository
		// stores are read back the same way through the explorer and the operator.
		factory.setSerializer(new FailOverExecutionContextSerializer());
		// The factory is made with new rather than declared as a bean, so Spring does not
		// initialise it; afterPropertiesSet must run before getObject.
		factory.afterPropertiesSet();
		return factory.getObject();
	}

	@Bean
	public JobExplorer taskExplorer(DataSource batchDataSource) throws Exception {
		JobExplorerFactoryBean factory = new JobExplorerFactoryBean();
		factory.setDataSource(batchDataSource);
		factory.setSerializer(new FailOverExecutionContextSerializer());
		factory.afterPropertiesSet();
		return factory.getObject();
	}

	/**
	 * One Spring Batch job for each task name. The basic*StepJob tasks run one, two or three chunk
	 * steps over the task's chunk executor; runReports runs one tasklet step over its
	 * WorkerTaskExecutor.
	 */
	@Bean
	public JobRegistry taskRegistry(JobRepository taskRepository, PlatformTransactionManager batchTransactionManager,
			BasicSBJobListener jobListener, BasicSBStepListener stepListener, BasicReader basicReader,
			BasicProcessor basicProcessor, BasicWriter basicWriter, @Lazy SBJobManager jobMan) throws Exception {
		MapJobRegistry registry = new MapJobRegistry();
		// The job names are the task names. names[n] receives n + 1 chunk steps: basicOneStepJob
		// gets step1, basicDoubleStepJob gets step1 and step2, and basicTripleStepJob gets step1
		// to step3.
		String[] names = { "basicOneStepJob", "basicDoubleStepJob", "basicTripleStepJob" };
		for (int n = 0; n < names.length; n++) {
			SimpleJobBuilder job = null;
			for (int i = 1; i <= n + 1; i++) {
				// chunk(1) commits one item per transaction. The reader, processor and writer are
				// step-scoped proxies, so the same objects can sit in every step while each step
				// execution gets its own targets.
				Step step = new StepBuilder(names[n] + ".step" + i).repository(taskRepository)
						.transactionManager(batchTransactionManager).<Object, Object> chunk(1).reader(basicReader)
						.processor(basicProcessor).writer(basicWriter).listener(stepListener).build();
				// On the first pass there is no builder yet, so the step starts the job; later
				// passes append with next, so the steps run step1, step2, step3.
				job = job == null ? new JobBuilder(names[n]).repository(taskRepository).listener(jobListener).start(step)
						: job.next(step);
			}
			// The inner loop runs at least once, so job is set here; MapJobRegistry rejects a
			// second job with the same name.
			registry.register(new ReferenceJobFactory(job.build()));
		}
		BasicTasklet tasklet = new BasicTasklet();
		// The tasklet is not a bean, so the job manager is set by hand; the @Lazy parameter is a
		// proxy that looks up the job manager only when the tasklet first calls it.
		tasklet.setJobMan(jobMan);
		Step step = new StepBuilder("runReports.step1").repository(taskRepository)
				.transactionManager(batchTransactionManager).tasklet(tasklet).build();
		registry.register(new ReferenceJobFactory(
				new JobBuilder("runReports").repository(taskRepository).listener(jobListener).start(step).build()));
		return registry;
	}

	@Bean
	public JobOperator taskOperator(JobExplorer taskExplorer, @Qualifier("taskLauncher") JobLauncher taskLauncher,
			JobRepository taskRepository, JobRegistry taskRegistry) throws Exception {
		SimpleJobOperator operator = new SimpleJobOperator();
		operator.setJobExplorer(taskExplorer);
		// Only the pool-backed launcher goes to the operator, so jobs it starts or restarts use
		// pool threads, not the stop or cancel launchers.
		operator.setJobLauncher(taskLauncher);
		operator.setJobRepository(taskRepository);
		operator.setJobRegistry(taskRegistry);
		operator.afterPropertiesSet();
		return operator;
	}

	/**
	 * Runs the tasks and, for @Async, the job manager's background loops. The job manager starts
	 * a queued task only while fewer threads are active than the core size.
	 */
	@Bean
	public ThreadPoolTaskExecutor asyncTaskExecutor(@Value("${jobmanager.threadpool.coreSize}") int coreSize,
			@Value("${jobmanager.threadpool.maxSize}") int maxSize) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		// With the executor's default unbounded queue, work beyond coreSize waits in the queue
		// instead of adding threads up to maxSize. For example, with coreSize 4, a fifth task
		// waits for one of the four threads.
		executor.setCorePoolSize(coreSize);
		executor.setMaxPoolSize(maxSize);
		executor.setThreadNamePrefix("sbtask-");
		return executor;
	}

	/** Launches queued tasks on the task thread pool. */
	@Bean
	public JobLauncher taskLauncher(JobRepository taskRepository, ThreadPoolTaskExecutor asyncTaskExecutor) throws Exception {
		return launcher(taskRepository, asyncTaskExecutor);
	}

	/** Launches the tasks of a stopping jobsession at once, outside the task thread pool. */
	@Bean
	public JobLauncher stoppingTaskLauncher(JobRepository taskRepository) throws Exception {
		// SimpleAsyncTaskExecutor starts a new thread for every launch, named sbstop-1, sbstop-2
		// and so on, with no limit on how many exist.
		return launcher(taskRepository, new SimpleAsyncTaskExecutor("sbstop-"));
	}

	/** Launches the tasks of a cancelling jobsession at once, outside the task thread pool. */
	@Bean
	public JobLauncher backgroundJobLauncher(JobRepository taskRepository) throws Exception {
		return launcher(taskRepository, new SimpleAsyncTaskExecutor("sbcancel-"));
	}

	private static JobLauncher launcher(JobRepository taskRepository, TaskExecutor executor) throws Exception {
		// With an asynchronous executor, run returns once the execution is created and handed
		// over, while the job itself runs on the executor's thread.
		SimpleJobLauncher launcher = new SimpleJobLauncher();
		launcher.setJobRepository(taskRepository);
		launcher.setTaskExecutor(executor);
		launcher.afterPropertiesSet();
		return launcher;
	}

	@Bean
	@StepScope
	public BasicReader basicReader(@Value("#{stepExecutionContext['idExecutor']}") String executorId) {
		BasicReader reader = new BasicReader();
		reader.setExecutorId(executorId);
		return reader;
	}

	@Bean
	@StepScope
	public BasicProcessor basicProcessor(@Value("#{stepExecutionContext['idExecutor']}") String executorId) {
		BasicProcessor processor = new BasicProcessor();
		processor.setExecutorId(executorId);
		return processor;
	}

	@Bean
	@StepScope
	public BasicWriter basicWriter(@Value("#{stepExecutionContext['idExecutor']}") String executorId, SBJobManager jobman) {
		BasicWriter writer = new BasicWriter();
		writer.setExecutorId(executorId);
		writer.setJobman(jobman);
		return writer;
	}

	@Bean
	public static org.springframework.batch.core.scope.StepScope stepScope() {
		return new org.springframework.batch.core.scope.StepScope();
	}
}
