package com.melrotra.dp.xsb.serviceprovider.helper.application.type;

import com.melrotra.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

/**
 * The VSS backup document metadata of an application backup as the recovery catalog records it: whether the
 * guest runs SQL Server, and its backup components (writers, their components and each one's backup metadata).
 */
public class VssBackupDocMetadata extends DTOProviderBase {

	private boolean isSqlPresent;
	private VssBackupComps backupComponents;

	public boolean getIsSqlPresent() {
		return isSqlPresent;
	}

	public VssBackupComps getBackupComponents() {
		return backupComponents;
	}

	public static class VssBackupComps {
		private List<VssWriterComps> writerComponents;

		public List<VssWriterComps> getWriterComponents() {
			return writerComponents;
		}

		public static class VssWriterComps {
			private List<VssComps> component;

			public List<VssComps> getComponent() {
				return component;
			}

			public static class VssComps {
				private List<VssWriterBackupMetadata> backupMetadata;

				public List<VssWriterBackupMetadata> getBackupMetadata() {
					return backupMetadata;
				}

				public static class VssWriterBackupMetadata {
					private String metadata;

					public void setMetadata(String metadata) {
						this.metadata = metadata;
					}
				}
			}
		}
	}
}
