package com.melrotra.dp.xsb.persistence.dto;

/**
 * Audit information attached to an association diff.
 */
public class AssociationDiffAuditInformationDTO {
}
