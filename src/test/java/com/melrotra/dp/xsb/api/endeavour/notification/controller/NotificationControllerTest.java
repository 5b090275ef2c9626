/*
 * Tests the notification API on notifications raised through the service that the
 * NotificationServiceFactory bean returns, and the cleanup of alerts stored through
 * NotificationDAO. raise returns the UUID read from the DTO after addNotification, so the service
 * must set it on the object it is given. The cleanup test checks two things: serving a request
 * adds no scheduled task, and deleteExpiredAlerts removes an alert 200 days old while keeping one
 * with no time.
 */
package com.melrotra.dp.xsb.api.endeavour.notification.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import org.springframework.scheduling.config.ScheduledTaskHolder;

import com.melrotra.dp.xsb.persistence.dao.NotificationDAO;
import com.melrotra.dp.xsb.persistence.dto.AlertDTO;
import com.melrotra.dp.xsb.persistence.dto.NotificationDTO;
import com.melrotra.dp.xsb.service.notification.NotificationService;
import com.melrotra.dp.xsb.service.notification.NotificationServiceFactory;
import com.melrotra.dp.xsb.service.notification.impl.NotificationServiceFactoryImpl;
import com.melrotra.dp.xsb.start.Program;
import com.melrotra.dp.xsb.start.Program.Response;

/** Notifications that jobs raise through the notification service, listed, read and deleted; expired alerts cleaned up. */
public class NotificationControllerTest {

    @ClassRule
    public static final Program program = new Program();

    private static final String NOTIFICATIONS = "/api/endeavour/notification/";
    private static String session;

    @BeforeClass
    public static void signIn() {
        session = program.signIn();
    }

    private static String raise(String name) {
        NotificationDTO dto = new NotificationDTO();
        // A null id leaves the id to the store; the UUID is read back after the add.
        dto.setId(null);
        dto.setName(name);
        dto.setCategory("JOB");
        dto.setType("INFO");
        // getService is cast to NotificationService, the type addNotification is called on.
        NotificationService service = (NotificationService) program.bean(NotificationServiceFactory.class).getService();
        service.addNotification(dto);
        return dto.getUUID();
    }

    @Test
    public void notificationsAreListedReadAndDeleted() throws Exception {
        raise("JOB_DONE");
        String id = raise("JOB_FAILED");

        Response all = program.request("GET", NOTIFICATIONS, session, null);
        assertEquals(all.toString(), 200, all.status);
        assertTrue(all.body, all.body.contains("JOB_DONE") && all.body.contains("JOB_FAILED"));

        Response one = program.request("GET", NOTIFICATIONS + id, session, null);
        assertEquals(one.toString(), 200, one.status);
        assertTrue(one.body, one.body.contains("JOB_FAILED"));

        // Delete answers 200 here, and after that the same id reads as 404 and is gone from the
        // list.
        assertEquals(200, program.request("DELETE", NOTIFICATIONS + id, session, null).status);
        assertEquals(404, program.request("GET", NOTIFICATIONS + id, session, null).status);
        Response left = program.request("GET", NOTIFICATIONS, session, null);
        assertTrue(left.body, left.body.contains("JOB_DONE") && !left.body.contains("JOB_FAILED"));
    }

    @Test
    public void theDailyCleanupAloneDeletesExpiredAlerts() throws Exception {
        // Counts the root context's scheduled tasks before and after a request. Equal counts show
        // that serving a request schedules nothing.
        ScheduledTaskHolder scheduler = program.main().getRootContext().getBean(ScheduledTaskHolder.class);
        int tasks = scheduler.getScheduledTasks().size();
        program.request("GET", NOTIFICATIONS, session, null);
        assertEquals(tasks, scheduler.getScheduledTasks().size());

        // 200L makes the product a long: 200 days is 17,280,000,000 ms, past the int maximum of
        // about 2,147,483,647.
        alert("expired", new Date(System.currentTimeMillis() - 200L * 24 * 3600 * 1000));
        // With a null time, this alert is expected to survive the cleanup.
        alert("recent", null);
        program.bean(NotificationServiceFactoryImpl.class).deleteExpiredAlerts();
        List<String> left = new ArrayList<>();
        program.bean(NotificationDAO.class).listAlerts().forEach(a -> left.add(a.getDataSource()));
        // Exactly ["recent"] proves that the old alert was removed and the other one kept.
        assertEquals(List.of("recent"), left);
    }

    private static void alert(String source, Date time) {
        AlertDTO alert = new AlertDTO();
        alert.setId(null);
        alert.setName("SYSTEM_DISK_SPACE_LOW");
        alert.setType("WARN");
        alert.setDataSource(source);
        alert.setNotificationTime(time);
        program.bean(NotificationDAO.class).addAlert(alert, false);
    }

    @Test
    public void refusedRequestsGetErrors() throws Exception {
        assertEquals(401, program.request("GET", NOTIFICATIONS, null, null).status);
        // An id expected to match no notification gives 404.
        assertEquals(404, program.request("GET", NOTIFICATIONS + "6b1ffb12c4100b25a19f7770", session, null).status);
    }
}
