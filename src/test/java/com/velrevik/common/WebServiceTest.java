/*
 * Checks WebService.DownloadFile against the local test service. A download of the emergency list
 * CSV must write a header and four data rows. A request the service refuses must leave the target
 * file empty. Each download runs on a worker thread that is joined before the file is read.
 */
package com.velrevik.common;

import static org.junit.Assert.assertEquals;

import com.velrevik.TestService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        TestService.Start();
    }

    /** Downloads off the main thread, as Android requires of blocking network code. */
    static void Download(String url, File file) throws InterruptedException {
        Thread worker = new Thread(() -> new WebService().DownloadFile(url, file));
        worker.start();
        // join blocks until DownloadFile returns, so the file is complete before the test reads
        // it; without it the reads would race the worker.
        worker.join();
    }

    @Test
    public void downloadFileWritesTheListFileAndLeavesTheFileEmptyWhenRefused() throws Exception {
        File file = folder.newFile("EmergencyList.csv");
        Download(WebService.mainUrl + WebService.GetEmergencyListFile + "?CompanyID=1&LocationId=1", file);

        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals("ID,Name,Type,Company,Host,Location,Source,Status,Mobile,Landline,E-mail", lines.get(0));
        assertEquals("101,Jonas Keller,Visitor,Keller Marine GmbH,Anna Lind,Head Office,Reception Main,Not checked,+49 170 555 0102,+49 40 555 0102,jonas.keller@kellermarine.example", lines.get(1));
        // Five lines: the header and four data rows.
        assertEquals(5, lines.size());

        // A refused request (no company named) signals nothing; the file is emptied before the connection.
        Download(WebService.mainUrl + WebService.GetParkingListFile, file);
        // length rather than readAllLines, because the refused request must leave no bytes at all,
        // not even one blank line.
        assertEquals(0, file.length());
    }
}
