/*
 * Unit test of the catalog object assembler with mocked collaborators. The resource-group checker
 * reports two group types. The record provider returns a different total for each type, keyed by
 * the rbacIdType entry in the parameter map it receives. The assembler's total must sum these
 * per-type counts, and the per-type key must not remain in the parameters of the finished
 * resource.
 */
package com.melrotra.dp.xsb.api.endeavour.catalog.commons.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyMapOf;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;

import org.junit.Test;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

import com.melrotra.dp.xsb.api.endeavour.catalog.commons.controller.CatalogExclude;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObject;
import com.melrotra.dp.xsb.api.endeavour.catalog.commons.domain.SupportedObjectProvider;
import com.melrotra.dp.xsb.service.commons.rg.ResourceGroupChecker;

/** The listing of a hypervisor object type for a user whose resource groups are of several types. */
public class CatalogObjectsAssemblerTest {

    @Test
    public void theTotalOfAVmListingCoversEveryResourceGroupType() {
        // The mock reads the second argument, the parameter map, so the total depends on which
        // group type the assembler puts under rbacIdType for that call.
        SupportedObjectProvider provider = mock(SupportedObjectProvider.class);
        // 2 VMs reached through host resource groups, 3 through tag resource groups
        when(provider.getTotalRecords(any(SupportedObject.class), anyMapOf(String.class, Object.class))).thenAnswer(new Answer<Long>() {
            @Override
            public Long answer(InvocationOnMock invocation) {
                return "host".equals(((Map<?, ?>) invocation.getArguments()[1]).get("rbacIdType")) ? 2L : 3L;
            }
        });
        ResourceGroupChecker checker = mock(ResourceGroupChecker.class);
        // A LinkedHashSet keeps "host" and then "tag" in a fixed order. The provider is therefore
        // asked once with each type.
        when(checker.getRgTypesInfo()).thenReturn(Optional.of(new LinkedHashSet<>(Arrays.asList("host", "tag"))));
        CatalogObjectsAssembler assembler = new CatalogObjectsAssembler();
        assembler.setSupportedObjectProvider(provider);
        assembler.setResourceGroupChecker(checker);

        // Starts from an empty parameter map, so any rbacIdType seen afterwards comes from the
        // assembler itself.
        CatalogObjectsResource vms = assembler.toResource(new SupportedObject("vm"), new HashMap<String, Object>(), null,
                CatalogExclude.setExcludeLinks(null, true), null);
        // The two per-type counts add up: 2 from host plus 3 from tag gives 5.
        assertEquals(Long.valueOf(5), vms.getTotal());
        // rbacIdType is set only for the per-type counts and must not leak into the parameters the
        // resource reports.
        assertFalse(vms.getParams().toString(), vms.getParams().containsKey("rbacIdType"));
    }
}
