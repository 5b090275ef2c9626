/*
 * Lists the processes on the host by running "ps aux" and turning each output line, except the
 * header row starting with USER, into a RunningProcess. findAllRunningProcesses reads the
 * command's standard output line by line and hands each kept line to extractRunningProcess, which
 * maps the columns onto setters by position.
 */
package com.melrotra.dp.xsb.commons.process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class RunningProcessManager
{
    public List<RunningProcess> findAllRunningProcesses() throws IOException
    {
        List<RunningProcess> runningProcesses = new ArrayList<RunningProcess>();

        Runtime rt = Runtime.getRuntime();
        Process proc = rt.exec("ps aux");

        try(Scanner reader = new Scanner(proc.getInputStream(), "UTF-8"))
        {
            while( reader.hasNextLine() )
            {
                String processLine = reader.nextLine();

                // Any line starting with USER is dropped, so only the ps header row is expected to
                // begin that way.
                if( isNotHeader(processLine) )
                    runningProcesses.add( extractRunningProcess(processLine) );
            }
        }

        return runningProcesses;
    }

    private static boolean isNotHeader( String runningProcess )
    {
        return !runningProcess.startsWith("USER");
    }

    private static RunningProcess extractRunningProcess( String processLine )
    {
        // Splitting on runs of whitespace gives the columns in ps order, but a command containing
        // spaces is split too, so index 10 keeps only its first word.
        String[] runningProcessComponents = processLine.split("\\s+");

        RunningProcess rp = new RunningProcess();

        rp.setUser( runningProcessComponents[0] );
        // A column that is not a plain number makes valueOf throw NumberFormatException, which
        // escapes findAllRunningProcesses unchecked.
        rp.setPid( Integer.valueOf(runningProcessComponents[1]) );
        rp.setCpuPercent( Double.valueOf(runningProcessComponents[2]) );
        rp.setMemoryPercent( Double.valueOf(runningProcessComponents[3]) );
        rp.setVsz( Integer.valueOf(runningProcessComponents[4]) );
        rp.setRss( Integer.valueOf(runningProcessComponents[5]) );
        rp.setTty( runningProcessComponents[6] );
        rp.setStat( runningProcessComponents[7] );
        rp.setStart( runningProcessComponents[8] );
        rp.setTime( runningProcessComponents[9] );
        rp.setCommand( runningProcessComponents[10] );

        return rp;
    }
}
