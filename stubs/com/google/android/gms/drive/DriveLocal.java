// Stand-in for Google Play services (not served by any registry): a small working
// replacement of Google Drive, since Drive's server can't be had here. The app folder is
// the folder getFilesDir()/drive-appfolder of the app's own files (one subfolder per
// account when the client has an account): a backup writes a real file there, a restore
// reads it back, and a missing file is really missing (open fails). Work is done when
// called, so each PendingResult is already complete.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves Drive calls from local files instead of Google's servers: getAppFolder maps to a folder
 * under the app's files directory, and each PendingResult is built by pronto already holding its
 * result, so await returns at once, whereas in Play services await blocks until the remote call
 * finishes.
 */
final class DriveLocal implements DriveApi {

    private static final Status SUCESSO = new Status(0);
    // DriveStatusCodes.DRIVE_RESOURCE_NOT_AVAILABLE e CommonStatusCodes.INTERNAL_ERROR
    private static final Status NAO_ENCONTRADO = new Status(1502);
    private static final Status ERRO_INTERNO = new Status(8);

    private static <R extends Result> PendingResult<R> pronto(final R resultado) {
        return new PendingResult<R>() {
            @Override
            public R await() {
                return resultado;
            }
        };
    }

    @Override
    public DriveFolder getAppFolder(GoogleApiClient apiClient) {
        File pasta = new File(apiClient.getContext().getFilesDir(), "drive-appfolder");
        if (apiClient.getAccountName() != null) {
            pasta = new File(pasta, apiClient.getAccountName());
        }
        pasta.mkdirs();
        return new Pasta(pasta);
    }

    @Override
    public PendingResult<Status> requestSync(GoogleApiClient apiClient) {
        // Contacts nothing and reports success at once, unlike the real requestSync, which asks
        // Drive to sync with its server.
        return pronto(SUCESSO);
    }

    static final class Pasta implements DriveFolder {

        private final File pasta;

        Pasta(File pasta) {
            this.pasta = pasta;
        }

        @Override
        public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient apiClient) {
            final List<Metadata> itens = new ArrayList<>();
            for (File arquivo : pasta.listFiles()) {
                itens.add(new Metadata(arquivo));
            }
            return pronto(new DriveApi.MetadataBufferResult() {
                @Override
                public MetadataBuffer getMetadataBuffer() {
                    return new MetadataBuffer(itens);
                }

                @Override
                public Status getStatus() {
                    return SUCESSO;
                }
            });
        }

        /** O arquivo novo é vazio (quem chama não passa conteúdo). */
        @Override
        public PendingResult<DriveFileResult> createFile(GoogleApiClient apiClient, MetadataChangeSet changeSet,
                                                         DriveContents driveContents) {
            // The driveContents argument is ignored and nothing is uploaded; the title alone names
            // a local file, while real Drive stores the given contents remotely.
            final File arquivo = new File(pasta, changeSet.getTitle());
            Status status = SUCESSO;
            try {
                arquivo.createNewFile();
            } catch (IOException e) {
                status = ERRO_INTERNO;
            }
            final Status statusFinal = status;
            return pronto(new DriveFileResult() {
                @Override
                public DriveFile getDriveFile() {
                    return new Arquivo(arquivo);
                }

                @Override
                public Status getStatus() {
                    return statusFinal;
                }
            });
        }
    }

    static final class Arquivo implements DriveFile {

        private final File arquivo;

        Arquivo(File arquivo) {
            this.arquivo = arquivo;
        }

        @Override
        public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient apiClient, int mode,
                                                                 DownloadProgressListener listener) {
            final Status status = arquivo.exists() ? SUCESSO : NAO_ENCONTRADO;
            return pronto(new DriveApi.DriveContentsResult() {
                @Override
                public DriveContents getDriveContents() {
                    return status.isSuccess() ? new Conteudo(arquivo) : null;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    }

    /** Lê o arquivo; o que é escrito fica em memória até o commit, que grava o arquivo. */
    static final class Conteudo implements DriveContents {

        private final File arquivo;
        private final ByteArrayOutputStream escrito = new ByteArrayOutputStream();
        private InputStream lido;

        Conteudo(File arquivo) {
            this.arquivo = arquivo;
        }

        @Override
        public InputStream getInputStream() {
            try {
                lido = new FileInputStream(arquivo);
                return lido;
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public OutputStream getOutputStream() {
            return escrito;
        }

        @Override
        public PendingResult<Status> commit(GoogleApiClient apiClient, MetadataChangeSet changeSet) {
            try (FileOutputStream saida = new FileOutputStream(arquivo)) {
                escrito.writeTo(saida);
                return pronto(SUCESSO);
            } catch (IOException e) {
                return pronto(ERRO_INTERNO);
            }
        }

        @Override
        public void discard(GoogleApiClient apiClient) {
            if (lido != null) {
                try {
                    lido.close();
                } catch (IOException e) {
                    // nada a liberar
                }
            }
        }
    }
}
